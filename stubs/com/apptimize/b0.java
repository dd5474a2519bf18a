// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
// A logger.
package com.apptimize;

import android.util.Log;

class b0 {
    static void m(String tag, String message) {
        Log.d(tag, message);
    }

    static void r(String tag, String message) {
        Log.w(tag, message);
    }
}
