// Stand-in for json.model.JsonMessage (a small JSON message helper bundled with the app's libraries):
// only what momo calls. It hands on to Android's org.json.JSONObject.
package json.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessage {

    private final JSONObject json = new JSONObject();

    public JsonMessage() {
    }

    /**
     * Puts one value under the key (a null value removes the key, as JSONObject does).
     */
    public JsonMessage put(String key, Object value) throws JSONException {
        json.put(key, value);
        return this;
    }

    /**
     * The message as compact JSON text.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
