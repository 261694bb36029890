/*
 * Runs pairing step 1. The secure pairing library turns the PIN code from the bundle into a
 * request body, which is POSTed as JSON to the pairing path with step=1. A 200 reply with a
 * non-empty body becomes SUCCESS, with that body stored as library content in a new bundle, which
 * is the input step 2 reads. A 403 becomes SESSION_FAIL and anything else becomes HTTP_FAIL.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PairingStep1 extends PairingStep {

	private final Logger logger = Logger.getLogger(PairingStep1.class.getName());

	public PairingStep1(String deviceId, String applicationId,
			HttpClient httpClient, ISecurePairingApi securePairingApi) {
		super(deviceId, applicationId, httpClient, securePairingApi);
	}

	@Override
	protected PairingStepResponse innerExecute(Bundle bundle)
			throws URISyntaxException, IOException, HttpHostConnectException {
		// the bundle holds the pin code, so it is not logged
		logger.entering(this.getClass().getSimpleName(), "innerExecute");
		final String pinCode = PairingParam.getPinCode(bundle);
		final PairingHostType hostType = PairingParam.getHostType(bundle);
		final String clientStep1Request = securePairingApi
				.clientstep1(pinCode);

		// A null or empty library result stops here with LIBRARY_FAIL before any request is made.
		if (clientStep1Request == null || clientStep1Request.isEmpty()) {
			return new PairingStepResponse(PairingStepStatus.LIBRARY_FAIL);
		}
		final URI uri = new URI(DEFAULT_SCHEME, null, PairingParam
				.getHostIp(bundle), ApplicationProperties
				.getSecurePairingPort(), DEFAULT_PATH, String.format(QUERY, 1,
				applicationId, deviceId, hostType.getType()), null);
		final HttpPost post = new HttpPost(uri);
		post.setHeader(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		post.setEntity(new StringEntity(clientStep1Request));

		final HttpResponse response = httpClient.execute(post);
		// Reads the whole body first, since both the success test and the result bundle need it.
		final String responseContent = EntityUtils.toString(response
				.getEntity());

		// A 200 with an empty body fails this test and, not being a 403, ends as HTTP_FAIL.
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK
				&& !responseContent.isEmpty()) {
			Bundle stepBundle = new Bundle();
			PairingParam.setLibraryContent(stepBundle, responseContent);
			response.getEntity().consumeContent();
			return new PairingStepResponse(PairingStepStatus.SUCCESS,
					stepBundle);
		} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			response.getEntity().consumeContent();
			return new PairingStepResponse(PairingStepStatus.SESSION_FAIL);
		} else {
			response.getEntity().consumeContent();
			return new PairingStepResponse(PairingStepStatus.HTTP_FAIL);
		}
	}
}
