package com.qualadex.android;

/**
 * Told when the network connection comes or goes.
 */
public interface NetworkConnectivityNotification {
    void networkStatusChanged(boolean connected);
}
