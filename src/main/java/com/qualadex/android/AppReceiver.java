package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own broadcasts: the open/dismiss of a life-event transition notification is
 * handed to {@link TransitionHelper}.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.v("action: %s", intent.getAction());
        if (TransitionHelper.PUSH_NOTIFICATION_TRANSITION_ACTION.equals(intent.getAction())) {
            TransitionHelper.pushNotificationAction(context, intent);
        }
    }
}
