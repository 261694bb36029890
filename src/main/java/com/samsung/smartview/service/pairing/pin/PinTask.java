/*
 * Base for the PIN page requests. run builds an http URI from the host IP, the secure pairing port
 * and the subclass's getPath, then calls innerRun and turns its result into a callback. A null
 * PairingError from innerRun calls onSuccess; any other value is passed to onFail.
 */
package com.samsung.smartview.service.pairing.pin;

import com.samsung.smartview.ApplicationProperties;
import com.samsung.smartview.service.pairing.PairingError;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;

public abstract class PinTask implements Runnable {

	protected static final String SCHEME = "http";

	protected static final String PATH = "/ws/apps/CloudPINPage";

	private static final String CLASS_NAME = ShowPinTask.class.getSimpleName();

	private final Logger logger = Logger.getLogger(ShowPinTask.class.getName());

	protected final String hostIp;

	/**
	 * May be null; run then still performs the request, but its outcome is dropped.
	 */
	private final PinCallback pinCallback;

	protected final HttpClient httpClient;

	protected PinTask(String hostIp, HttpClient httpClient) {
		this.hostIp = hostIp;
		this.httpClient = httpClient;
		this.pinCallback = null;
	}

	protected PinTask(String hostIp, HttpClient httpClient,
			PinCallback pinCallback) {
		this.hostIp = hostIp;
		this.httpClient = httpClient;
		this.pinCallback = pinCallback;
	}

	@Override
	final public void run() {
		try {
			final URI uri = new URI(SCHEME, null, hostIp,
					ApplicationProperties.getSecurePairingPort(), getPath(),
					null, null);
			final PairingError error = innerRun(uri);
			dispatchCallback(error);
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			// Subclasses run their request on an executor, so a refused connection arrives wrapped
			// and is found as the cause. An exception thrown directly, such as a
			// URISyntaxException, has no such cause and yields OTHER.
			if (e.getCause() instanceof HttpHostConnectException) {
				dispatchCallback(PairingError.SERVER_NOTSTARTED);
			} else {
				dispatchCallback(PairingError.OTHER);
			}
		}
	}

	private void dispatchCallback(PairingError error) {
		if (pinCallback != null) {
			if (error == null) {
				pinCallback.onSuccess();
			} else {
				pinCallback.onFail(error);
			}
		}
	}

	protected abstract PairingError innerRun(URI uri) throws Exception;

	protected abstract String getPath();

}
