/*
 * Base for the numbered pairing steps. execute runs a subclass's innerExecute and converts the
 * checked exceptions it throws into a PairingStepResponse, so callers get a status rather than an
 * exception. Subclasses build their requests from DEFAULT_SCHEME, DEFAULT_PATH and QUERY, and they
 * share the device and application ids, the HTTP client and the secure pairing library.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;

public abstract class PairingStep {

	protected static final String DEFAULT_PATH = "/ws/pairing";

	protected static final String DEFAULT_SCHEME = "http";

	/**
	 * Positional format arguments are the step number, application id, device id and host type.
	 * For example, step 1 with ids A and D and type T gives "step=1&app_id=A&device_id=D&type=T".
	 */
	protected final static String QUERY = "step=%1$s&app_id=%2$s&device_id=%3$s&type=%4$s";

	protected final static String QUERY_WITH_REQUEST_ID = QUERY
			+ "&request_id=0";

	private static final String CLASS_NAME = PairingStep.class.getSimpleName();

	private final Logger logger = Logger.getLogger(PairingStep.class.getName());

	protected final String applicationId;

	protected final String deviceId;

	protected final HttpClient httpClient;

	protected final ISecurePairingApi securePairingApi;

	public PairingStep(String deviceId, String applicationId,
			HttpClient httpClient, ISecurePairingApi securePairingApi) {
		this.deviceId = deviceId;
		this.applicationId = applicationId;
		this.httpClient = httpClient;
		this.securePairingApi = securePairingApi;
	}

	protected abstract PairingStepResponse innerExecute(Bundle params)
			throws URISyntaxException, IOException;

	public final PairingStepResponse execute(final Bundle params) {
		try {
			return innerExecute(params);
		} catch (HttpHostConnectException cause) {
			return onFail("Socket exception", cause);
		} catch (URISyntaxException cause) {
			return onFail("Bad uri format", cause);
		} catch (ClientProtocolException cause) {
			return onFail("Client protocol exception", cause);
		} catch (UnsupportedEncodingException cause) {
			return onFail("Encoding not supported exception", cause);
		} catch (IOException cause) {
			return onFail("IO exception", cause);
		}
	}

	private PairingStepResponse onFail(String message, Throwable cause) {
		logger.logp(Level.SEVERE, CLASS_NAME, "onFail", message, cause);
		// Only a refused connection counts as CONNECTION_FAIL; every other caught failure is
		// HTTP_FAIL.
		if (cause instanceof HttpHostConnectException) {
			return new PairingStepResponse(PairingStepStatus.CONNECTION_FAIL);
		} else {
			return new PairingStepResponse(PairingStepStatus.HTTP_FAIL);
		}
	}
}
