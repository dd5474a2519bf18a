// Stand-in for the Carnival (Sailthru Mobile) SDK's BaseStore: the SDK's application Context, set by
// SailthruMobile.startEngine (null before), and a store's own preferences.
package app.carnival.device;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseStore {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    protected SharedPreferences getPreferences() {
        return sContext.getSharedPreferences("carnival_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }
}
