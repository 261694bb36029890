/*
 * Opens the PIN page on the host. A GET on the PIN page path reads its state through PinCodeState,
 * then a POST with the body "pin4" launches the page. Both requests run in one callable on a
 * single-thread executor capped at TIMEOUT seconds. PinTask.run turns the returned PairingError
 * into the callback, and null means the page was launched.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ShowPinTask extends PinTask {

	private static final String PIN4 = "pin4";

	private static final long TIMEOUT = 15L;

	private static final String CLASS_NAME = ShowPinTask.class.getSimpleName();

	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

	private final Logger logger = Logger.getLogger(ShowPinTask.class.getName());

	/**
	 * When true, a page that already reports running ends the task with PairingError.RUNNING and
	 * no POST is sent. The four-argument constructor can set it to false so the page is posted
	 * regardless.
	 */
	private boolean firstTime = true;

	public ShowPinTask(String hostIp, HttpClient httpClient) {
		super(hostIp, httpClient);
	}

	public ShowPinTask(final String hostIp, final HttpClient httpClient,
			final PinCallback pinCallback) {
		super(hostIp, httpClient, pinCallback);
	}
	
	public ShowPinTask(final String hostIp, final HttpClient httpClient,
			final PinCallback pinCallback, boolean firstTime) {
		super(hostIp, httpClient, pinCallback);
		this.firstTime = firstTime;
	}

	@Override
	protected PairingError innerRun(final URI uri) throws Exception {
		logger.entering(CLASS_NAME, "innerRun", uri);

		Callable<PairingError> callable = new Callable<PairingError>() {
			@Override
			public PairingError call() throws Exception {
				HttpGet get = new HttpGet(uri);
				HttpResponse response = null;

				// first check the state
				response = httpClient.execute(get);
				PinCodeState pinState;
				try {
					pinState = new PinCodeState(response.getEntity()
							.getContent());
				} finally {
					// Runs even if parsing throws, so the GET's connection is released before the
					// exception leaves the callable.
					response.getEntity().consumeContent();
				}

				if (pinState.isRunning() && firstTime) {
					return PairingError.RUNNING;
				}

				// otherwise, launch the PIN page
				HttpPost post = new HttpPost(uri);
				StringEntity entity = new StringEntity(PIN4);
				post.setEntity(entity);
				response = httpClient.execute(post);
				StatusLine statusLine = response.getStatusLine();
				HttpEntity httpEntity = response.getEntity();
				httpEntity.consumeContent();
				logger.config(statusLine.toString());

				// 201 means the page was created and 500 is read as the server not started; any
				// other code, such as 404, is OTHER.
				switch (statusLine.getStatusCode()) {
				case 201:
					return null;
				case 500:
					return PairingError.SERVER_NOTSTARTED;
				default:
					return PairingError.OTHER;
				}
			}
		};

		final ExecutorService executor = Executors.newSingleThreadExecutor();
		final Future<PairingError> future = executor.submit(callable);
		try {
			return future.get(TIMEOUT, TIME_UNIT);
		} catch (TimeoutException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			// Interrupts the worker, which may be between the GET and the POST; the task then
			// reports OTHER.
			future.cancel(true);
		} finally {
			executor.shutdown();
		}
		return PairingError.OTHER;
	}

	@Override
	protected String getPath() {
		return PATH;
	}
}
