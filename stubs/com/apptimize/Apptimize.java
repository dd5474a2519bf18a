// Stand-in for the Apptimize SDK's entry point. There is no A/B service here, so there is nothing to disable.
package com.apptimize;

public class Apptimize {

    public static void disable() {
    }
}
