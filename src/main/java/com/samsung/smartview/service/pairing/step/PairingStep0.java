/*
 * Runs pairing step 0 as a single GET on the pairing path with step=0, the ids and the host type
 * from the bundle, sent to the host IP and secure pairing port the bundle names. It reads only the
 * status code. A 200 reply gives SUCCESS with no result bundle and any other code gives HTTP_FAIL,
 * while connection and I/O errors are left to PairingStep.execute.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import com.samsung.smartview.ApplicationProperties;
import com.samsung.smartview.service.pairing.PairingHostType;
import com.samsung.smartview.service.pairing.PairingParam;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;

public class PairingStep0 extends PairingStep {

	private final Logger logger = Logger.getLogger(PairingStep0.class.getName());

	public PairingStep0(String deviceId, String applicationId,
			HttpClient httpClient, ISecurePairingApi securePairingApi) {
		super(deviceId, applicationId, httpClient, securePairingApi);
	}

	@Override
	protected PairingStepResponse innerExecute(Bundle bundle)
			throws URISyntaxException, IOException, HttpHostConnectException {
		logger.entering(this.getClass().getSimpleName(), "innerExecute", bundle);
		final PairingHostType hostType = PairingParam.getHostType(bundle);
		// The multi-argument URI constructor quotes illegal characters in the query and throws
		// URISyntaxException for an unusable host, which execute reports as HTTP_FAIL.
		final URI uri = new URI(DEFAULT_SCHEME, null, PairingParam
				.getHostIp(bundle), ApplicationProperties
				.getSecurePairingPort(), DEFAULT_PATH, String.format(QUERY, 0,
				applicationId, deviceId, hostType.getType()), null);
		final HttpGet get = new HttpGet(uri);
		final HttpResponse response = httpClient.execute(get);
		final StatusLine statusLine = response.getStatusLine();
		final HttpEntity entity = response.getEntity();
		// The body is discarded unread but consumed so the connection is released.
		entity.consumeContent();

		switch (statusLine.getStatusCode()) {
			case HttpURLConnection.HTTP_OK :
				return new PairingStepResponse(PairingStepStatus.SUCCESS);
			default :
				return new PairingStepResponse(PairingStepStatus.HTTP_FAIL);
		}
	}

}
