/*
 * Holds an event name and its arguments. It is built either from a name and an array, or by
 * parsing a JSON object with a required "name" key and an optional "args" array. toString writes
 * it back in that same JSON form.
 */
package com.samsung.smartview.websocket.io.spi.message;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMessageData {

    public static final String NAME_KEY = "name";
    public static final String ARGS_KEY = "args";

    private final String event;
    private final Object[] args;

    public EventMessageData(String event, Object[] objects) throws JSONException {

        this.event = event;
        // The arguments are copied into a new array, so later writes to the caller's array do not
        // reach this object.
        this.args = new Object[objects.length];
        System.arraycopy(objects, 0, args, 0, objects.length);
    }

    public EventMessageData(String raw) throws JSONException {

        JSONObject data = new JSONObject(raw);
        this.event = data.getString(NAME_KEY);

        // When "args" is absent the arguments become an empty array rather than null, so callers
        // can always iterate them.
        if (data.has(ARGS_KEY)) {
            final JSONArray jsonArgs = data.getJSONArray(ARGS_KEY);

            this.args = new Object[jsonArgs.length()];

            for (int i = 0; i < jsonArgs.length(); i++) {
                // JSON null entries stay as Java null in the array instead of being stored as a
                // JSON null marker.
                if (!jsonArgs.isNull(i)) {
                    args[i] = jsonArgs.get(i);
                }
            }

        } else
            this.args = new Object[0];

    }

    public Object[] getArgs() {
        // Returns the held array itself, so writes to it change this object.
        return args;
    }

    public String getEventName() {
        return event;
    }

    @Override
    public String toString() {

        JSONObject json = new JSONObject();
        try {
            json.put(NAME_KEY, event);
            json.put(ARGS_KEY, new JSONArray(Arrays.asList(args)));
            return json.toString();
        } catch (JSONException e) {
            // If building the JSON fails, falls back to the default Object string.
            return super.toString();
        }
    }
}
