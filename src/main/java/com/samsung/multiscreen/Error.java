package com.samsung.multiscreen;

/**
 * An error reported by the TV or by the connection to it. Codes are the HTTP status of a failed
 * request, the code the TV put in its error reply, or -1 when the TV has no such resource.
 */
public class Error {
	private final long code;
	private final String name;
	private final String message;

	Error(long code, String name, String message) {
		this.code = code;
		this.name = name;
		this.message = message;
	}

	static Error create(String message) {
		return new Error(-1, "error", message);
	}

	static Error create(long code, String message) {
		return new Error(code, "error", message);
	}

	public long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Carries an Error out of the SDK's blocking helpers.
	 */
	static class Failure extends Exception {
		final Error error;

		Failure(Error error) {
			super(error.getMessage());
			this.error = error;
		}
	}

	@Override
	public String toString() {
		return "Error(code=" + code + ", name=" + name + ", message=" + message + ")";
	}
}
