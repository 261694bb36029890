/*
 * Finishes pairing locally with no request. The library content in the bundle, with its
 * backslashes removed, goes to the secure pairing library's clientstep3. The library's output is
 * returned as SUCCESS in a new bundle under library content.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import com.samsung.smartview.service.pairing.PairingParam;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class PairingStep3 extends PairingStep {

	private final Logger logger = Logger.getLogger(PairingStep3.class.getName());

	public PairingStep3(String deviceId, String applicationId,
			HttpClient httpClient, ISecurePairingApi securePairingApi) {
		super(deviceId, applicationId, httpClient, securePairingApi);
	}

	@Override
	protected PairingStepResponse innerExecute(Bundle bundle)
			throws URISyntaxException, IOException {
		logger.entering(this.getClass().getSimpleName(), "innerExecute", bundle);
		// Uses the same backslash stripping as step 2, so text like \"a\" reaches the library as
		// "a".
		final String response2 = PairingParam.getLibraryContent(bundle)
				.replace("\\", "");
		final String clientStep3Request = securePairingApi
				.clientstep3(response2);
		// A null or empty library result is LIBRARY_FAIL.
		if (clientStep3Request == null || clientStep3Request.isEmpty()) {
			return new PairingStepResponse(PairingStepStatus.LIBRARY_FAIL);
		}
		// The library output replaces the input, and the new bundle carries only library content.
		final Bundle stepBundle = new Bundle();
		PairingParam.setLibraryContent(stepBundle, clientStep3Request);
		return new PairingStepResponse(PairingStepStatus.SUCCESS, stepBundle);
	}

}
