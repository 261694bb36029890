package com.samsung.smartview.service.emp.spi.socket.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents an argument body of a socket request. The body has type: EMP, API: Execute, the method and body for specific action.
 * 
 */
public class JsonRequestArg {

    private static final String API_PARAM_NAME = "API";
    private static final String BODY_PARAM_NAME = "body";
    private static final String METHOD_PARAM_NAME = "method";
    private static final String TYPE_PARAM_NAME = "type";
    private MethodName method;
    private JSONObject body;

    public JsonRequestArg() {
    }

    public JsonRequestArg(MethodName method, JSONObject body) {
        super();
        this.method = method;
        this.body = body;
    }

    public MethodName getMethod() {
        return this.method;
    }

    public void setMethod(MethodName method) {
        this.method = method;
    }

    public JSONObject getBody() {
        return this.body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {

        if (this.method == null || this.body == null) {
            throw new IllegalArgumentException("JsonRequestArg is not fully initialized. Some parameters are null!!!");
        }

        JSONObject json = new JSONObject();
        try {
            json.put(METHOD_PARAM_NAME, this.method.toString());
            json.put(BODY_PARAM_NAME, this.body);
            json.put(TYPE_PARAM_NAME, "EMP");
            json.put(API_PARAM_NAME, "Execute");
        } catch (JSONException e) {
            // important to notice when a mistake is been made in the code if happened.
            throw new RuntimeException(e);
        }

        return json;
    }

}
