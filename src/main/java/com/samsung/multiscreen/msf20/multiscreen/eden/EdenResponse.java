package com.samsung.multiscreen.msf20.multiscreen.eden;

/**
 * A parsed Eden reply: the event it answers and its data model.
 */
public class EdenResponse {

    private String event;
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "EdenResponse{event=" + event + ", data=" + data + "}";
    }
}
