// Stand-in for the app's bundled copy of org.json (obfuscated j.b): c_2 is its JSONObject.
// It hands every call on to Android's org.json.JSONObject.
package j.b;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private final JSONObject json;

    public c_2() {
        json = new JSONObject();
    }

    public c_2(String source) throws b_2 {
        try {
            json = new JSONObject(source);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** put(name, value) */
    public c_2 a(String name, Object value) throws b_2 {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new b_2(e);
        }
        return this;
    }

    /** put(name, int) */
    public c_2 b(String name, int value) throws b_2 {
        return a(name, value);
    }

    /** optInt(name) */
    public int d(String name) {
        return json.optInt(name);
    }

    /** getString(name) */
    public String h(String name) throws b_2 {
        try {
            return json.getString(name);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** has(name) */
    public boolean i(String name) {
        return json.has(name);
    }

    /** getInt(name) */
    public int m(String name) throws b_2 {
        try {
            return json.getInt(name);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** getLong(name) */
    public long p(String name) throws b_2 {
        try {
            return json.getLong(name);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** optString(name) */
    public String q(String name) {
        return json.optString(name);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
