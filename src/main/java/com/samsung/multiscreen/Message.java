package com.samsung.multiscreen;

/**
 * A message received on a channel: its event, its data (a String, a Map or a List as the TV sent
 * it), the id of the client that sent it and the binary payload of a binary message.
 */
public class Message {
	private final Channel channel;
	private final String event;
	private final Object data;
	private final String from;
	private final byte[] payload;

	Message(Channel channel, String event, Object data, String from, byte[] payload) {
		this.channel = channel;
		this.event = event;
		this.data = data;
		this.from = from;
		this.payload = payload;
	}

	public Channel getChannel() {
		return channel;
	}

	public String getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}

	public String getFrom() {
		return from;
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "Message(event=" + event + ", data=" + data + ", from=" + from
				+ (payload != null ? ", payload=" + payload.length + " bytes" : "") + ")";
	}
}
