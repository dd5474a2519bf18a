// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
// Its factory keeps the node as an ld (unknown type).
package com.apptimize;

import org.json.JSONObject;

class l0 {
    static ll a(JSONObject json, r2 conditions, sz triggers) {
        return new ld(json, null);
    }
}
