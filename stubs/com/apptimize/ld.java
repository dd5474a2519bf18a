// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
// An ll node of unknown type: it keeps its JSON as given.
package com.apptimize;

import org.json.JSONObject;

class ld extends ll {
    private final JSONObject mJson;

    ld(JSONObject json, String reason) {
        super(null, null);
        mJson = json;
    }

    static JSONObject _access$300(ld node) {
        return node.mJson;
    }

    @Override
    public String e() {
        return null;
    }

    @Override
    protected void a(JSONObject json) {
    }
}
