/*
 * Closes the PIN page on the host by sending an HTTP DELETE to the PIN page path plus "/run", at
 * the URI that PinTask.run builds. The request runs on a new single-thread executor so the wait
 * can be capped at TIMEOUT. A 200 reply returns null, which means success; any other code, or a
 * timeout, returns PairingError.OTHER.
 */
package com.samsung.smartview.service.pairing.pin;

import com.samsung.smartview.service.pairing.PairingError;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;

public class HidePinTask extends PinTask {

	/**
	 * Seconds, in TIME_UNIT, that innerRun waits for the DELETE before giving up.
	 */
	private static final long TIMEOUT = 15L;

	private static final String CLASS_NAME = HidePinTask.class.getSimpleName();

	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

	private final Logger logger = Logger.getLogger(HidePinTask.class.getName());

	public HidePinTask(final String hostIp, final HttpClient httpClient) {
		super(hostIp, httpClient);
	}

	public HidePinTask(final String hostIp, final HttpClient httpClient,
			final PinCallback pinCallback) {
		super(hostIp, httpClient, pinCallback);
	}

	@Override
	protected String getPath() {
		return PATH + "/run";
	}

	@Override
	protected PairingError innerRun(final URI uri) throws Exception {
		logger.entering(CLASS_NAME, "innerRun", uri);

		final Callable<PairingError> callable = new Callable<PairingError>() {
			@Override
			public PairingError call() throws Exception {
				final HttpDelete delete = new HttpDelete(uri);
				logger.fine(delete.toString());

				final HttpResponse response = httpClient.execute(delete);
				final StatusLine statusLine = response.getStatusLine();
				final HttpEntity entity = response.getEntity();
				// The body is discarded unread but consumed so the client's connection is
				// released.
				entity.consumeContent();

				switch (statusLine.getStatusCode()) {
				case 200:
					return null;
				default:
					return PairingError.OTHER;
				}
			}
		};

		final ExecutorService executor = Executors.newSingleThreadExecutor();
		final Future<PairingError> future = executor.submit(callable);
		try {
			// A failure inside the call arrives as an ExecutionException whose cause is the
			// original error, which PinTask.run inspects to choose SERVER_NOTSTARTED for a refused
			// connection.
			return future.get(TIMEOUT, TIME_UNIT);
		} catch (TimeoutException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			// Interrupts the worker so the pending request is abandoned, then control falls
			// through to return OTHER.
			future.cancel(true);
		} finally {
			// Runs on every path, so the executor's thread can end once the task finishes or is
			// cancelled.
			executor.shutdown();
		}
		return PairingError.OTHER;
	}
}
