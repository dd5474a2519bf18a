/*
 * Base for items built from and written back to JSON. The static factory reads a type string,
 * builds the shared r2 and sz parts from the same object, and picks a subclass by comparing the
 * type with entries of the table e; anything unreadable or unmatched becomes an ld built from the
 * input. Serialization reverses this: the r2 and sz write their fields, then the type from e() and
 * the subclass's own fields are added.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ll implements pj, y {

    private r2 a;
    private sz d;
    public static boolean c;
    private static final String[] e;
    static final String b;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[20];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                int mod = pos % 5;
                int key = mod == 0 ? 86 : mod == 1 ? 22 : mod == 2 ? 121 : mod == 3 ? 19 : 109;
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        e = decoded;
        // Passed as the first argument of every b0 call in this class.
        b = ll.class.getSimpleName();
    }

    ll(r2 conditions, sz triggers) {
        this.a = conditions;
        this.d = triggers;
    }

    /**
     * Rearranges the leading part of the string around the decoded separators.
     **/
	public static String a(String s) {
		String[] leadingParts = s.split("", 2);
		if (leadingParts.length <= 1) {
			b0.m(b, e[6]);
			return s;
		}
		String firstPart = leadingParts[0];
		String[] surrogatePairParts = firstPart.split("", 2);
		if (surrogatePairParts.length < 2) {
			return "" + leadingParts[1] + e[1] + firstPart;
		} else if (surrogatePairParts[0].equals(e[3])) {
			return "" + leadingParts[1] + e[5] +
					surrogatePairParts[1] + "";
		}
		return "" + leadingParts[1] + e[4] + surrogatePairParts[0] + e[2] + surrogatePairParts[1] + "";
	}

    /**
     * b() and c() forward to the r2 and sz given to the constructor.
     */
    @Override
    public List<t8> b() {
        return a.a();
    }

    @Override
    public List<t8> c() {
        return d.a();

    }

    @Override
    public List<y> d() {
        // No children by default; Collections.emptyList is immutable, so callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public boolean a(r8 visitor) {
        return visitor.a(this);
    }

    public abstract String e();
    protected abstract void a(JSONObject runtimeArgSet) throws JSONException;

    public static ll a(JSONObject json, kw runtimeParameters) {
        try {
            // The r2 and sz are parsed before the type is checked, so a JSONException from either
            // also drops to the ld fallback.
            String type = json.getString(e[9]);
            r2 conditions = r2.a(json, runtimeParameters);
            sz triggers = sz.a(json, runtimeParameters);
            if (e[16].equals(type)) {
                return new lg(json.getString(e[8]),
                        json.getString(e[10]), false, conditions, triggers);
            } else if (e[19].equals(type)) {
                return ls.a(json, conditions, triggers);
            } else if (e[14].equals(type)) {
                return li.a(json, conditions, triggers);
            } else if (e[13].equals(type)) {
                return lr.a(json, conditions, triggers);
            } else if (e[7].equals(type)) {
                return l0.a(json, conditions, triggers);
            } else if (e[17].equals(type)) {
                return l2.a(json, conditions, triggers);
            } else if (e[15].equals(type)) {
                return l3.a(json, conditions, triggers);
            } else if (e[12].equals(type)) {
                return new ly(bl.a(json), conditions, triggers);
            } else {
                // An unknown type is only logged; control then falls through to the ld fallback
                // below.
                b0.r(b, e[11] + json);
            }
        } catch (JSONException e) {
            // The catch parameter e hides the static table, so the table is named as ll.e here.
            b0.r(b, ll.e[18] + json + " " + e);
        }

        return new ld(json, null);
    }

    public JSONObject a() throws JSONException {
        // ld instances skip the generic path and return the result of ld._access$300.
        if (this instanceof ld) return ld._access$300((ld) this);

        JSONObject json = new JSONObject();

        a.a(json);
        d.a(json);

        json.put(e[0], e());
        // The subclass writes last, so a key it shares with the earlier writes replaces their
        // value, as JSONObject.put overwrites.
        a(json);

        return json;
    }

    public static String a(String beginning, String mid, String end) {
        // When mid is null it is left out entirely, so the result joins only beginning and end.
        return mid != null ?
		        beginning + "" + mid + "" + end :
                beginning + "" + end;
    }

    /**
     * Subclasses may override this to receive the list; the base ignores it.
     */
    public void a(List<bl> experiences) {
        // does nothing by default
    }
}
