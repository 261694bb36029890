/*
 * Pairs the app with a TV host identified by UDN and IP address, then reports one close reason to
 * the listener. If pairing info is stored for the UDN, it first checks the saved pin by starting a
 * session. Otherwise it asks the host to show a pin and starts pairing. When pairing returns no
 * session info, it opens the pin entry screen, and that screen's result starts a session with the
 * entered pin. Service and pin-task callbacks post their work to a Handler tagged with MESSAGE_ID,
 * so cancel can drop pending work. The fields hostUdn, hostIp, pinCode and tryCount are shared by
 * these callbacks and are saved and restored with the instance state.
 */
package com.samsung.smartview.ui.pincode;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.smartview.ExtraParamNames;
import com.samsung.smartview.service.pairing.PairingError;
import com.samsung.smartview.service.pairing.PairingHostType;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.service.pairing.PairingServiceImpl;
import com.samsung.smartview.service.pairing.PairingTask;
import com.samsung.smartview.service.pairing.SecurePairingCallback;
import com.samsung.smartview.service.pairing.SecurePairingSessionInfo;
import com.samsung.smartview.service.pairing.pin.HidePinTask;
import com.samsung.smartview.service.pairing.pin.PinCallback;
import com.samsung.smartview.service.pairing.pin.ShowPinTask;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.json.JSONException;

public final class SecurePairingController {

  /**
   * Every runnable that the inner callbacks post carries this what value, so cancel can remove all
   * pending ones with a single removeMessages call.
   */
  private static final int MESSAGE_ID = 100500;
  /**
   * The count is incremented before it is compared, so NOT_PAIRED failures 1 to 4 show the pin
   * again and the fifth ends pairing.
   */
  private static final int TRY_COUNT_MAX = 5;
  /**
   * Sent as the pin when the user backs out of the pin screen; if that session fails with
   * NOT_PAIRED, userCancel turns the result into CANCELED.
   */
  private static final String USER_CANCEL_PIN_PAIRING_CODE = "0000";

  private static final String CLASS_NAME = SecurePairingController.class.getSimpleName();

  private final Logger logger = Logger.getLogger(SecurePairingController.class.getName());

  /**
   * Holds the number of failed pin attempts. It is passed to the pin screen and survives
   * recreation through onSaveInstanceState and onRestoreInstanceState.
   */
  private final AtomicInteger tryCount = new AtomicInteger(0);
  /**
   * Created with no Looper argument, so it binds to the thread that constructs the controller; all
   * posted callback work runs there.
   */
  private final Handler handler = new Handler();
  private final Activity activity;
  private final PairingService pairingService;
  private final SecurePairingControllerListener securePairingCallback;
  private final HttpClient httpClient;
  private final CompanionSharedPreferences sharedPreferences;
  private String hostUdn;
  private String hostIp;
  private String pinCode;
  private PairingTask pairingTask;
  /**
   * True while a stored pin is being checked; onRestoreInstanceState reads it to decide whether to
   * check the stored pin again.
   */
  private volatile boolean isValidationTask;
  /**
   * Set when the pin screen is cancelled; while it is set, a NOT_PAIRED failure ends as CANCELED
   * instead of counting as a failed attempt.
   */
  private boolean userCancel;
  /**
   * Chooses between finishing the activity and reporting to the listener, in cancel and when a
   * stored-pin check fails.
   */
  private boolean mAutoConnect;

  public SecurePairingController(final Activity activity,
      final SecurePairingControllerListener securePairingCallback, final PairingService pairingService,

      final HttpClient httpClient) {
    this.activity = activity;
    this.pairingService = pairingService;
    this.securePairingCallback = securePairingCallback;
    this.httpClient = httpClient;
    this.sharedPreferences = new CompanionSharedPreferences(this.activity.getApplicationContext());
  }

  public void startPairing(final String hostUdn, final String hostIp, boolean autoConnect) {
    if (hostIp == null || hostUdn == null) {
      endPairing(PairingCloseReason.UNKNOWN);
    } else {
      this.hostUdn = hostUdn;
      this.hostIp = hostIp;
      this.mAutoConnect = autoConnect;

      ((PairingServiceImpl) pairingService).setTimeOut(autoConnect);

      // Stored pairing info is keyed by UDN. A missing entry or a JSON parse failure leaves
      // pairingInfo null, so the flow falls back to showing a new pin.
      final Map<String, String> hostUDNPairingInfoMap = sharedPreferences.getPairingInfo();
      PairingInfo pairingInfo = null;
      String hostPairingInfo = hostUDNPairingInfoMap.get(hostUdn);

      if (hostPairingInfo != null) {
        try {
          pairingInfo = new PairingInfo(hostPairingInfo);
        } catch (JSONException e) {

          e.getMessage();
        }
      }

      if (pairingInfo == null) {
        // InnerPinCallback.onSuccess continues this path by starting pairing without a pin.
        AsyncTask.execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback()));
      } else {
        validatePin(pairingInfo);
      }
    }
  }

  public void cancel() {
    logger.fine("canceling pairing...");
    // Stops the running task and drops every posted callback, so none run after cancelling. With
    // auto-connect, the activity just finishes and the listener is not called.
    if (pairingTask != null) {
      pairingTask.cancel();
    }
    this.handler.removeMessages(MESSAGE_ID);

    if (mAutoConnect) {
      this.activity.finish();
    } else {
      endPairing(PairingCloseReason.CANCELED);
    }
  }

  private void endPairing(PairingCloseReason reason) {
    // Every reason except PAIRING_RUNNING_ERROR also asks the host to hide its pin before the
    // listener is told.
    if (reason != PairingCloseReason.PAIRING_RUNNING_ERROR) {
      AsyncTask.execute(new HidePinTask(hostIp, httpClient));
    }
    securePairingCallback.onComplete(reason);
  }

  private void launchPinActivity() {
    final Intent pinCodeIntent = new Intent(activity, PinCodeActivity.class);
    // The pin screen receives the current failure count. Request code 50102 is the value that
    // onActivityResult matches.
    pinCodeIntent.putExtra(ExtraParamNames.EXTRA_TRY_COUNT, tryCount.get());
    activity.startActivityForResult(pinCodeIntent, 50102);
    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
  }

  private void validatePin(final PairingInfo info) {
    logger.entering(CLASS_NAME, "validatePin", info);
    // Set before the session starts, so a restore during the check repeats it. pinCode is kept so
    // that savePairingInfo stores the same pin.
    isValidationTask = true;
    pinCode = info.getPinCode();
    pairingTask = pairingService.startSession(hostIp, PairingHostType.GOLF_P, info.getPinCode(),
        new ValidationSecurePairingCallback());
  }

  private void startNewSession(String host, String pinCode) {

    // Both the pin-screen result and restore come here; InnerSecurePairingCallback handles the
    // outcome.
    pairingTask =
        pairingService.startSession(host, PairingHostType.GOLF_P, pinCode,
            new InnerSecurePairingCallback());
  }

  private void startNewPairing(final String hostIp) {
    // Starts pairing without a pin; an onSuccess with null info then opens the pin screen.
    this.pairingTask = pairingService.startPairing(hostIp, PairingHostType.GOLF_P,
        new InnerSecurePairingCallback());
  }

  private void savePairingInfo(SecurePairingSessionInfo info) {
    // The same info is written twice: as the per-UDN entry that startPairing reads, and as the
    // last-pairing entry that onRestoreInstanceState reads.
    sharedPreferences.setPairingInfo(new PairingInfo(hostUdn, pinCode, info));

    sharedPreferences.setLastPairingInfo(new PairingInfo(hostUdn, pinCode, info));
  }

  public void onSaveInstanceState(Bundle outState) {
    logger.entering(CLASS_NAME, "onSaveInstanceState");
    outState.putInt(ExtraParamNames.EXTRA_TRY_COUNT, tryCount.get());
    outState.putString(ExtraParamNames.EXTRA_TV_UDN, hostUdn);
    outState.putString(ExtraParamNames.EXTRA_TV_IP_ADDRESS, hostIp);
    outState.putString(ExtraParamNames.EXTRA_PIN_CODE, pinCode);
    // The running task is cancelled; onRestoreInstanceState starts a new session from the saved
    // values.
    if (pairingTask != null) {
      pairingTask.cancel();
    }
  }

  public void onRestoreInstanceState(Bundle savedInstanceState) {
    logger.entering(CLASS_NAME, "onRestoreInstanceState");
    tryCount.set(savedInstanceState.getInt(ExtraParamNames.EXTRA_TRY_COUNT, 0));

    hostUdn = savedInstanceState.getString(ExtraParamNames.EXTRA_TV_UDN, null);
    hostIp = savedInstanceState.getString(ExtraParamNames.EXTRA_TV_IP_ADDRESS, null);
    pinCode = savedInstanceState.getString(ExtraParamNames.EXTRA_PIN_CODE, null);

    final PairingInfo lastPairingInfo = sharedPreferences.getLastPairingInfo();
    // A check in progress with a last-pairing entry is repeated. Otherwise a saved host and pin
    // restart the session. With neither, nothing is restarted.
    if (isValidationTask && lastPairingInfo != null) {
      validatePin(lastPairingInfo);
    } else if (hostIp != null && pinCode != null) {
      startNewSession(hostIp, pinCode);
    }
  }

  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 50102) {
      logger.entering(CLASS_NAME, "onActivityResult");

      // RESULT_OK carries the entered pin, RESULT_CANCELED sends the cancel code, 1 means the pin
      // page timed out, and any other code is ignored.
      switch (resultCode) {

        case Activity.RESULT_OK:
          pinCode = data.getStringExtra(ExtraParamNames.EXTRA_PIN_CODE);
          startNewSession(hostIp, pinCode);
          break;
        case Activity.RESULT_CANCELED:
          userCancel = true;
          startNewSession(hostIp, USER_CANCEL_PIN_PAIRING_CODE);
          break;

        case 1:
          // pin page closed by time out
          endPairing(PairingCloseReason.PAIRING_TIMEOUT);
          break;
        default:
          break;
      }
    }
  }

  private class InnerPinCallback implements PinCallback {
    @Override
    public void onSuccess() {
      // Posting moves the work onto the handler's thread and tags it with MESSAGE_ID, so cancel
      // can drop it.
      Message msg = Message.obtain(handler, new Runnable() {
        @Override
        public void run() {
          logger.entering(CLASS_NAME, "InnerPinCallback:onSuccess");
          startNewPairing(hostIp);
        }
      });
      msg.what = MESSAGE_ID;
      msg.sendToTarget();
    }

    @Override
    public void onFail(final PairingError cause) {
      Message msg = Message.obtain(handler, new Runnable() {
        @Override
        public void run() {
          logger.entering(CLASS_NAME, "InnerPinCallback:onFail", cause);
          // Maps each pin-display failure to a close reason; an unmapped value is logged and ends
          // as PAIRING_UNKNOWN_ERROR.
          switch (cause) {
            case RUNNING:
              endPairing(PairingCloseReason.PAIRING_RUNNING_ERROR);
              break;
            case OTHER:
              endPairing(PairingCloseReason.UNAVAILABLE);
              break;
            case SERVER_NOTSTARTED:
              endPairing(PairingCloseReason.SERVER_NOTSTARTED);
              break;
            default:
              logger.logp(Level.WARNING, CLASS_NAME, "InnerPinCallback", "Unhandled case", cause);
              endPairing(PairingCloseReason.PAIRING_UNKNOWN_ERROR);
              break;
          }
        }
      });
      msg.what = MESSAGE_ID;
      msg.sendToTarget();
    }
  }

  private final class InnerSecurePairingCallback implements SecurePairingCallback {
    @Override
    public void onSuccess(final SecurePairingSessionInfo info) {
      // Null info means the host wants a pin. The pin screen opens directly on the callback's
      // thread, not through the handler, so cancel cannot remove it.
      if (info == null) {
        launchPinActivity();
      } else {

        Message msg = Message.obtain(handler, new Runnable() {
          @Override
          public void run() {
            logger.entering(CLASS_NAME, "InnerSecurePairingCallback:onSuccess");
            savePairingInfo(info);
            endPairing(PairingCloseReason.SUCCESS);
          }
        });
        msg.what = MESSAGE_ID;
        msg.sendToTarget();
      }
    }

    @Override
    public void onFail(final PairingError pairingError) {
      Message msg = Message.obtain(handler, new Runnable() {
        @Override
        public void run() {
          logger.entering(CLASS_NAME, "InnerSecurePairingCallback:onFail", pairingError);
          switch (pairingError) {
            case OTHER:
              endPairing(PairingCloseReason.PAIRING_UNKNOWN_ERROR);
              break;
            case SERVER_NOTSTARTED:
              endPairing(PairingCloseReason.SERVER_NOTSTARTED);
              break;
            case NOT_PAIRED:
              // The break sits inside the if, so the user-cancel case skips the retry counting
              // below.
              if (userCancel) {
                endPairing(PairingCloseReason.CANCELED);
                break;
              }
              // Example: after four failures tryCount is 4; the fifth failure makes it 5, which
              // equals TRY_COUNT_MAX and ends with PAIRING_MAX_TRY_COUNT.
              if (tryCount.incrementAndGet() == TRY_COUNT_MAX) {
                endPairing(PairingCloseReason.PAIRING_MAX_TRY_COUNT);
              } else {
                AsyncTask
                    .execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback(), false));
              }
              break;
            default:
              logger.logp(Level.WARNING, CLASS_NAME, "InnerSecurePairingCallback", "Unhandled case",
                  pairingError);
              endPairing(PairingCloseReason.UNKNOWN);
              break;
          }
        }
      });
      msg.what = MESSAGE_ID;
      msg.sendToTarget();
    }
  }

  private final class ValidationSecurePairingCallback implements SecurePairingCallback {
    @Override
    public void onSuccess(final SecurePairingSessionInfo info) {

      logger.fine("Pin is up to date");
      // Success goes straight to the listener, not through endPairing, so no hide-pin request is
      // sent to the host.
      isValidationTask = false;

      Message msg = Message.obtain(handler, new Runnable() {
        @Override
        public void run() {
          savePairingInfo(info);
          securePairingCallback.onComplete(PairingCloseReason.SUCCESS);
        }
      });
      msg.what = MESSAGE_ID;
      msg.sendToTarget();
    }

    @Override
    public void onFail(final PairingError pairingError) {
      // With auto-connect, a rejected stored pin replaces the activity with GuideActivity instead
      // of pairing again. This runs directly on the callback's thread.
      if (mAutoConnect) {
        final Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

      } else {
        Message msg = Message.obtain(handler, new Runnable() {
          @Override
          public void run() {
            logger.entering(CLASS_NAME, "ValidationSecurePairingCallback:onFail", pairingError);
            // SERVER_NOTSTARTED ends pairing. Any other error treats the stored pin as outdated
            // and restarts the show-pin and pairing flow.
            switch (pairingError) {
              case SERVER_NOTSTARTED:
                endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                break;
              default:
                logger.fine("Pin is not up to date");
                AsyncTask.execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback()));
                break;
            }
          }
        });
        isValidationTask = false;
        msg.what = MESSAGE_ID;
        msg.sendToTarget();
      }

    }
  }
}
