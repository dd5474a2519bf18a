// Stand-in for BioDigital HumanKit's HKServices. It holds no key and can validate none: setup always
// answers onInvalidSDK, and no model is ever downloaded.
package com.biodigital.humansdk;

import android.content.Context;

public class HKServices {

    private static final HKServices sInstance = new HKServices();

    public static HKServices getInstance() {
        return sInstance;
    }

    public void setup(Context context, HKServicesInterface servicesInterface) {
        servicesInterface.onInvalidSDK();
    }

    public boolean modelDownloaded(String title) {
        return false;
    }
}
