/*
 * Runs pairing step 2. It takes the library content in the bundle, as step 1 produces it, strips
 * its backslashes and passes it with the PIN code to the secure pairing library. It then POSTs the
 * library's output as JSON with step=2 and request_id=0. A 200 reply with a non-empty body becomes
 * SUCCESS, with a bundle holding the body and, if the host sent it, the Secure-Mode flag; every
 * other reply is HTTP_FAIL.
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

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PairingStep2 extends PairingStep {

	private final Logger logger = Logger.getLogger(PairingStep2.class.getName());

	public PairingStep2(String deviceId, String applicationId,
			HttpClient httpClient, ISecurePairingApi securePairingApi) {
		super(deviceId, applicationId, httpClient, securePairingApi);
	}

	@Override
	protected PairingStepResponse innerExecute(Bundle bundle)
			throws URISyntaxException, IOException, HttpHostConnectException {
		// the bundle holds the pin code, so it is not logged
		logger.entering(this.getClass().getSimpleName(), "innerExecute");
		// Removes every backslash, so escaped quotes such as \"id\" become "id" before the library
		// sees the text.
		final String response1 = PairingParam.getLibraryContent(bundle)
				.replace("\\", "");
		final PairingHostType hostType = PairingParam.getHostType(bundle);
		final String pinString = PairingParam.getPinCode(bundle);
		final String clientStep2Request = securePairingApi.clientstep2(
				response1, pinString);
		// Null or empty library output ends with LIBRARY_FAIL, and no request is sent.
		if (clientStep2Request == null || clientStep2Request.isEmpty()) {
			return new PairingStepResponse(PairingStepStatus.LIBRARY_FAIL);
		}
		final URI uri = new URI(DEFAULT_SCHEME, null, PairingParam
				.getHostIp(bundle), ApplicationProperties
				.getSecurePairingPort(), DEFAULT_PATH, String.format(
				QUERY_WITH_REQUEST_ID, 2, applicationId, deviceId, hostType.getType()),
				null);

		final HttpPost post = new HttpPost(uri);
		post.setHeader(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		post.setEntity(new StringEntity(clientStep2Request));

		final HttpResponse response = httpClient.execute(post);
		final String responseContent = EntityUtils.toString(response
				.getEntity());

		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK
				&& !responseContent.isEmpty()) {
			final Bundle stepBundle = new Bundle();
			PairingParam.setLibraryContent(stepBundle, responseContent);
			// Each Secure-Mode header overwrites the flag, so the last one wins. Boolean.valueOf
			// gives true only for "true" in any letter case, and with no header the flag is left
			// unset.
			for (Header header : response.getHeaders("Secure-Mode")) {
				PairingParam.setSecureMode(stepBundle, Boolean.valueOf(header
						.getValue()));
			}
			response.getEntity().consumeContent();
			return new PairingStepResponse(PairingStepStatus.SUCCESS,
					stepBundle);
		}
		// Unlike step 1, there is no 403 case: every non-success reply, including a 200 with an
		// empty body, is HTTP_FAIL.
		response.getEntity().consumeContent();
		return new PairingStepResponse(PairingStepStatus.HTTP_FAIL);
	}

}
