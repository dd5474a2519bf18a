// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
package com.apptimize;

import org.json.JSONObject;

class bl {
    static bl a(JSONObject json) {
        return new bl();
    }
}
