// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
// Read from and written to a node's JSON; this stand-in holds an empty list.
package com.apptimize;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

class r2 {
    static r2 a(JSONObject json, kw runtimeParameters) {
        return new r2();
    }

    List<t8> a() {
        return Collections.emptyList();
    }

    void a(JSONObject json) {
    }
}
