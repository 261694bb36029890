/*
 * Holds one participant of a channel in final fields. Channel builds it from the TV's client
 * objects or, for its own entry, from the connect event's id; attributes is stored as given and
 * may be null.
 */
package com.samsung.multiscreen;

import java.util.Map;

/**
 * One end point of a channel: the TV application ("host") or a mobile client.
 */
public class Client {
	private final Channel channel;
	private final String id;
	private final boolean host;
	/**
	 * connectTime is the TV's value when numeric, or 0 otherwise; a self-entry Channel made itself
	 * uses the local clock.
	 */
	private final long connectTime;
	private final Map<String, Object> attributes;

	Client(Channel channel, String id, boolean host, long connectTime, Map<String, Object> attributes) {
		this.channel = channel;
		this.id = id;
		this.host = host;
		this.connectTime = connectTime;
		this.attributes = attributes;
	}

	public Channel getChannel() {
		return channel;
	}

	public String getId() {
		return id;
	}

	public boolean isHost() {
		return host;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return "Client(id=" + id + ", host=" + host + ", connectTime=" + connectTime + ", attributes=" + attributes + ")";
	}
}
