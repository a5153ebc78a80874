/*
 * Parses one JSON text up front and answers field lookups from the parsed object.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads top-level fields of one JSON object, such as the "text" or "partial" field of a speech
 * recognizer hypothesis.
 */
public final class JsonFieldReader {
    private final JSONObject json;

    public JsonFieldReader(String json) throws JSONException {
        // Malformed text throws here, so a reader never exists without an object.
        this.json = new JSONObject(json);
    }

    /** The field's value, or null when the object has no such field. */
    public Object get(String key) {
        return json.opt(key);
    }
}
