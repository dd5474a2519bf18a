// Stand-in for the Sailthru Mobile SDK's SailthruMobile: starting the engine gives the SDK's stores
// (app.carnival.device.BaseStore) the application Context. Attributes and events go nowhere.
package com.sailthru.mobile.sdk;

import android.content.Context;

import app.carnival.device.BaseStore;

public class SailthruMobile {

    public void startEngine(Context context) {
        BaseStore.setContext(context.getApplicationContext());
    }

    public void setAttribute(String key, String value) {
    }

    public void logEvent(String name) {
    }
}
