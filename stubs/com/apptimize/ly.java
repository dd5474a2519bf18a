// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
package com.apptimize;

import org.json.JSONObject;

class ly extends ll {
    ly(bl experience, r2 conditions, sz triggers) {
        super(conditions, triggers);
    }

    @Override
    public String e() {
        return null;
    }

    @Override
    protected void a(JSONObject json) {
    }
}
