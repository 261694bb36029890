package com.samsung.smartview.websocket.io.spi;

public class SocketIoMessage {
    public static final int TYPE_DISCONNECT = 0;
    public static final int TYPE_CONNECT = 1;
    public static final int TYPE_HEARTBEAT = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_JSON_MESSAGE = 4;
    public static final int TYPE_EVENT = 5;
    public static final int TYPE_ACK = 6;
    public static final int TYPE_ERROR = 7;
    public static final int TYPE_NOOP = 8;

    private static final int NUM_FIELDS = 4;

    private int type;
    private String id;
    private String endpoint;
    private String data;

    /**
     * Fields may be left empty
     * 
     * 
     * @param type
     *            type value between 0 and 8 inclusive
     * @param id
     *            must not be null
     * @param endpoint
     *            must not be null
     * @param data
     *            may be null
     */
    public SocketIoMessage(int type, String id, String endpoint, String data) {
        this.type = type;
        this.id = id;
        this.endpoint = endpoint;
        this.data = data;

        // Input param validation
        if (type > TYPE_NOOP || type < TYPE_DISCONNECT || id == null || endpoint == null) {
            throw new IllegalArgumentException("Malformed input params: type must be between 0 and 8, id and endpoint must not be null");
        }
    }

    /**
     * 
     * This constructor sets an empty id.
     */
    public SocketIoMessage(int type, String endpoint, String data) {
        this(type, "", endpoint, data);
    }

    /**
     * Fields may be left empty. But not be null
     * 
     * @param rawString
     * @throws IllegalArgumentException
     *             in case of parsing problem
     */
    public SocketIoMessage(String rawString) throws IllegalArgumentException {
        String[] parts = rawString.split(":", NUM_FIELDS);

        type = Integer.parseInt(parts[0]);
        id = (parts.length >= 2) ? parts[1] : "";
        endpoint = (parts.length >= 3) ? parts[2] : "";
        data = (parts.length == NUM_FIELDS) ? parts[3] : null;

        // Validation
        if (type > TYPE_NOOP || type < TYPE_DISCONNECT || id == null || endpoint == null) {
            throw new IllegalArgumentException("Malformed message: " + rawString);
        }
    }

    public SocketIoMessage(SocketIoMessage message) {
        this.type = message.type;
        this.id = message.id;
        this.endpoint = message.endpoint;
        this.data = message.data;
    }

    /**
     * Returns the message type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the acknowledgment id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the endpoint for the message
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Returns the data of the message
     */
    public String getData() {
        return data;
    }

    /**
     * Sets the message type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the acknowledgment id
     */
    public void setId(String id) {
        if (id == null)
            throw new IllegalArgumentException("id can not be null");
        this.id = id;
    }

    /**
     * Sets the endpoint
     */
    public void setEndpoint(String endpoint) {
        if (endpoint == null)
            throw new IllegalArgumentException("endpoint can not be null");
        this.endpoint = endpoint;
    }

    /**
     * Sets the data
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type);
        sb.append(":");
        sb.append(id);
        sb.append(":");
        sb.append(endpoint);
        if (data != null) {
            sb.append(":");
            sb.append(data);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SocketIoMessage)) {
            return false;
        }
        SocketIoMessage other = (SocketIoMessage) obj;
        if (type != other.type) {
            return false;
        }
        if (data != null ? !data.equals(other.data) : other.data != null) {
            return false;
        }
        if (!endpoint.equals(other.endpoint)) {
            return false;
        }
        if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + id.hashCode();
        result = 31 * result + endpoint.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
