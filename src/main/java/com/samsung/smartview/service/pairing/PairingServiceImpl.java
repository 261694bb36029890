/*
 * Runs the pairing handshake against a host on a fixed pool of two threads and reports the result
 * through a SecurePairingCallback. Each start call submits two tasks. A PairingHandler runs the
 * pairing steps, and a PairingResponseHandler waits up to 15 seconds for that result, then maps it
 * to onSuccess or onFail. Both futures are returned inside a PairingTask. Without a pin code only
 * step 0 runs. With one, steps 1, 2 and 3 run in order, and each later step gets the library
 * content from the step before it. The four step objects and the HTTP client are created once and
 * shared by every pairing.
 */
package com.samsung.smartview.service.pairing;

import android.os.Bundle;

import com.samsung.smartview.service.pairing.api.ISecurePairingApi;
import com.samsung.smartview.service.pairing.step.PairingStep;
import com.samsung.smartview.service.pairing.step.PairingStep0;
import com.samsung.smartview.service.pairing.step.PairingStep1;
import com.samsung.smartview.service.pairing.step.PairingStep2;
import com.samsung.smartview.service.pairing.step.PairingStep3;
import com.samsung.smartview.service.pairing.step.PairingStepResponse;
import com.samsung.smartview.service.pairing.step.PairingStepStatus;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

public class PairingServiceImpl implements PairingService {

    private static final String CLASS_NAME = PairingServiceImpl.class.getSimpleName();
    /**
     * The response handler waits this long, 15 seconds, for the pairing result before it cancels
     * the pairing.
     */
    private static final long TIMEOUT = 15;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    private final Logger logger = Logger.getLogger(PairingServiceImpl.class.getName());
    private final ExecutorService executorService;
    private final PairingStep[] pairingSteps;
    private final ISecurePairingApi securePairingApi;
    private HttpClient mHttpClient;

    private static final int THREAD_COUNT = 2;
    private static final int PAIRING_STEPS_COUNT = 4;
    
    /**
     * Milliseconds used by setTimeOut as both the connection timeout and the socket timeout: 10000
     * for manual pairing, 5000 for auto.
     */
    private static final int MANUAL_PAIRING_TIME_OUT = 10 * 1000;
    private static final int AUTO_PAIRING_TIME_OUT = 5 * 1000;

    /**
     * All four steps get the same library path, service URL, client and api. A step's index in
     * pairingSteps is the step number that PairingHandler uses.
     */
    public PairingServiceImpl(String libraryPath, String serviceUrl, ISecurePairingApi api, HttpClient httpClient) {
        executorService = Executors.newFixedThreadPool(THREAD_COUNT);
        pairingSteps = new PairingStep[PAIRING_STEPS_COUNT];
        pairingSteps[0] = new PairingStep0(libraryPath, serviceUrl, httpClient, api);
        pairingSteps[1] = new PairingStep1(libraryPath, serviceUrl, httpClient, api);
        pairingSteps[2] = new PairingStep2(libraryPath, serviceUrl, httpClient, api);
        pairingSteps[3] = new PairingStep3(libraryPath, serviceUrl, httpClient, api);
        mHttpClient = httpClient;
        securePairingApi = api;
    }

    @Override
    public ISecurePairingApi getSecurePairingApi() {
        return securePairingApi;
    }

    @Override
    public PairingTask startPairing(String hostIp,
                                    PairingHostType hostType,
                                    SecurePairingCallback callback) {
        logger.entering(CLASS_NAME, "startPairing");
        // A null pin code sends PairingHandler down the step-0-only branch.
        return start(hostIp, hostType, null, callback);
    }

    @Override
    public PairingTask startSession(String hostIp,
                                    PairingHostType hostType,
                                    String pinCode,
                                    SecurePairingCallback callback) {
        logger.entering(CLASS_NAME, "startSession");
        return start(hostIp, hostType, pinCode, callback);
    }

    @Override
    public void shutdown() {
        logger.entering(CLASS_NAME, "shutdown");
        // The executor finishes tasks already submitted but takes no new ones, so a later start
        // call fails at submit.
        executorService.shutdown();
    }

    private PairingTask start(String hostIp,
                              PairingHostType hostType,
                              String pinCode,
                              SecurePairingCallback callback) {
        PairingHandler pairingHandler = new PairingHandler(hostIp, hostType, pinCode);
        // The pairing task is submitted first. The response handler then blocks in get on that
        // future, so while both run, each holds one of the two pool threads.
        Future<PairingStepResponse> pairingFuture = executorService.submit(pairingHandler);
        PairingResponseHandler responseHandler = new PairingResponseHandler(pairingFuture, callback);
        Future<?> responseFuture = executorService.submit(responseHandler);
        return new PairingTask(hostIp, pinCode, pairingFuture, responseFuture);
    }

    /**
     * Calls the callback once for every outcome except cancellation, which is only logged.
     */
    private static class PairingResponseHandler implements Runnable {
        private static final String CLASS_NAME = PairingResponseHandler.class.getSimpleName();

        private final Logger logger = Logger.getLogger(PairingResponseHandler.class.getName());
        private final SecurePairingCallback pairingCallback;
        private final Future<PairingStepResponse> pairingTask;

        private PairingResponseHandler(Future<PairingStepResponse> pairingTask,
                                       SecurePairingCallback pairingCallback) {
            this.pairingTask = pairingTask;
            this.pairingCallback = pairingCallback;
        }

        @Override
        public void run() {
            try {
                // Blocks up to TIMEOUT. For example, if the steps take 20 seconds, get throws
                // TimeoutException at 15, the pairing is cancelled, and the callback receives
                // OTHER.
                PairingStepResponse pairingResponse = pairingTask.get(TIMEOUT, TIMEOUT_UNIT);
                PairingStepStatus status = pairingResponse.getStepStatus();
                switch (status) {
                    case SUCCESS:
                        Bundle params = pairingResponse.getParams();
                        // An empty bundle gives onSuccess(null). Otherwise the session info is
                        // built from the library content JSON (session_id and session_key) plus
                        // the secure mode flag. If that parse throws JSONException, it is caught
                        // below and reported as OTHER.
                        if (!params.isEmpty()) {
                            pairingCallback.onSuccess(new SecurePairingSessionInfo(PairingParam
                                    .getLibraryContent(params), PairingParam
                                    .getSecureMode(params)));
                        } else {
                            pairingCallback.onSuccess(null);
                        }
                        break;
                    // CONNECTION_FAIL is reported as SERVER_NOTSTARTED. Every other status that is
                    // not SUCCESS is reported as NOT_PAIRED.
                    case CONNECTION_FAIL:
                        pairingCallback.onFail(PairingError.SERVER_NOTSTARTED);
                        break;
                    default:
                        pairingCallback.onFail(PairingError.NOT_PAIRED);
                        break;
                }
            } catch (InterruptedException e) {
                logger.logp(Level.WARNING, CLASS_NAME, "run", e.getMessage(), e);
                onFail(e, PairingError.OTHER);
            } catch (CancellationException e) {
                logger.logp(Level.WARNING, CLASS_NAME, "run", e.getMessage(), e);
            } catch (ExecutionException e) {
                onFail(e, PairingError.NOT_PAIRED);
            } catch (TimeoutException e) {
                // Interrupts the steps that are still running before reporting the failure.
                pairingTask.cancel(true);
                onFail(e, PairingError.OTHER);
            } catch (JSONException e) {
                onFail(e, PairingError.OTHER);
            }
        }

        private void onFail(Exception e, PairingError pairingError) {
            logger.logp(Level.WARNING, CLASS_NAME, "onFail", e.getMessage(), e);
            pairingCallback.onFail(pairingError);
        }
    }


    /**
     * An inner class rather than a static one, so it can reach the shared pairingSteps array.
     */
    private class PairingHandler implements Callable<PairingStepResponse> {
        private final String hostIp;
        private final PairingHostType hostType;
        private final String pinCode;

        private PairingHandler(String hostIp, PairingHostType hostType, String pinCode) {
            this.hostIp = hostIp;
            this.hostType = hostType;
            this.pinCode = pinCode;
        }

        @Override
        public PairingStepResponse call() throws Exception {
            // The base bundle holds the host IP and type. Each step gets its own copy, so keys one
            // step writes into its bundle never reach the base bundle or another step.
            Bundle param = new Bundle();
            PairingParam.setHostIp(param, hostIp);
            PairingParam.setHostType(param, hostType);

            if (pinCode == null) {
                Bundle param0 = new Bundle(param);
                return pairingSteps[0].execute(param0);
            } else {
                PairingParam.setPinCode(param, pinCode);
                Bundle param1 = new Bundle(param);
                PairingStepResponse response1 = pairingSteps[1].execute(param1);
                // Stops at the first step that does not succeed and returns its response, so the
                // response handler maps that status.
                if (response1.getStepStatus() != PairingStepStatus.SUCCESS) {
                    return response1;
                }

                Bundle param2 = new Bundle(param);
                // Passes step 1's library content to step 2. If step 1 returned none, an empty
                // string is passed, because getLibraryContent defaults to "".
                PairingParam.setLibraryContent(param2, PairingParam.getLibraryContent(response1
                        .getParams()));
                PairingStepResponse response2 = pairingSteps[2].execute(param2);
                if (response2.getStepStatus() != PairingStepStatus.SUCCESS) {
                    return response2;
                }

                Bundle param3 = new Bundle(param);
                PairingParam.setLibraryContent(param3, PairingParam.getLibraryContent(response2
                        .getParams()));
                // Step 3's status is not checked here. Its params still get the host IP, the pin
                // code and step 2's secure mode. This makes the bundle non-empty, so on SUCCESS
                // the response handler builds session info from step 3's library content and step
                // 2's mode.
                PairingStepResponse response3 = pairingSteps[3].execute(param3);
                PairingParam.setHostIp(response3.getParams(), hostIp);
                PairingParam.setPinCode(response3.getParams(), pinCode);
                PairingParam.setSecureMode(response3.getParams(), PairingParam.getSecureMode(response2
                        .getParams()));

                return response3;
            }
        }
    }

    /**
     * Sets the connection and socket timeouts on the client that was also passed to every step:
     * 5000 ms when isAuto is true, otherwise 10000 ms.
     */
    public void setTimeOut(boolean isAuto) {
        
        int timeOut;
        if(isAuto) {
            timeOut = AUTO_PAIRING_TIME_OUT;
        } else {
            timeOut = MANUAL_PAIRING_TIME_OUT;
        }

        HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), timeOut);
        HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), timeOut);
    }
}
