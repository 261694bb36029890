/*
 * Receives Frame TV results sent as local broadcasts, passes each one to a single registered
 * listener, and then, based on the result's UI action, shows an error dialog on the subscribed
 * activity. All state is static: registerReceiver must run with a context to hook up the receiver,
 * and subscribeForResults supplies the listener and the activity the dialog is built on, so
 * nothing appears on screen until both have run. The title and message string IDs of the visible
 * dialog are kept so that an identical dialog is not stacked on top of it.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Log;

public class FrameTVResultHandler {

    private static final String TAG = "FrameTVResultHandler";
    /**
     * Holds only the most recent subscriber; each subscribeForResults call replaces both this and
     * mActivity.
     */
    private static FrameTVResultListener mListener;


    // show only one error message at a time
    private static int mErrorMessageSID = 0;    // string ID
    /**
     * Title and message IDs of the dialog on screen, or 0 and 0 when none is showing. They are
     * cleared when the dialog is dismissed.
     */
    private static int mErrorTitleSID = 0;      // string ID
    private static Activity mActivity = null;
    private static boolean mIsRegistered = false;

    private static BroadcastReceiver mFrameTVErrorsReceiver = new BroadcastReceiver() {

        // store the enum values in an array to be more efficient
        private FrameTVResult[] mFrameTVResults = FrameTVResult.values();

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds an ordinal; the default 0 resolves to ERROR_FRAME_UNKNOWN, and an
            // ordinal outside values() throws ArrayIndexOutOfBoundsException.
            FrameTVResult result = mFrameTVResults[intent.getIntExtra("FrameTVResult", FrameTVResult.UI_ACTION_IGNORE)];

            // Without a listener nothing is shown at all, even for results whose action is a
            // dialog.
            if (mListener != null) {
                // The listener runs before the ignore check, so it sees every result, including
                // ERROR_NONE and the other UI_ACTION_IGNORE ones.
                mListener.handleFrameResult(context, result, intent);
                if (result.getUIAction() == FrameTVResult.UI_ACTION_IGNORE) {
                    Log.i(TAG, "Ignoring result - " + result + ", UI Action - " + result.getUIAction());
                    return;
                }
                Log.i(TAG, "FrameTVErrorsReceiver:onReceive. result - " + result + ", UI Action - " + result.getUIAction());
                switch (result.getUIAction()) {
                    case FrameTVResult.UI_ACTION_ERROR_DIALOG:
                        showFrameErrorMessage(context, result, intent);
                        break;
                    case FrameTVResult.UI_ACTION_TOAST:
                        showFrameToast(context, result, intent);
                        break;
                    case FrameTVResult.UI_ACTION_NOTIFICATION:
                        showFrameNotification(context, result, intent);
                        break;
                }
            } else {
                Log.i(TAG, "No clients. Ignore error");
            }

        }
    };

    /**
     * A null listener stops both listener calls and dialogs, since onReceive checks only
     * mListener, while the activity passed here is kept until the next call.
     */
    public static void subscribeForResults(Activity activity, FrameTVResultListener listener) {
        mListener = listener;
        mActivity = activity;
    }

    private static void showFrameToast(Context context, FrameTVResult result, Intent intent) {
        Log.i(TAG, "showFrameToast");
    }

    private static void showFrameNotification(Context context, FrameTVResult result, Intent intent) {
        Log.i(TAG, "showFrameNotification");
    }

    private static void showFrameErrorMessage(Context context, FrameTVResult result, Intent pIntent) {
        Log.i(TAG, "showFrameErrorMessage");
        try {
            Resources resources = context.getResources();
            String OKString = resources.getString(R.string.COM_SID_OK);
            // Defaults used for any result not matched below, such as ERROR_FRAME_UNKNOWN or
            // ERROR_FRAME_DB_FAILURE.
            int title = R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE;
            int message = R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER;

            // TODO  : This has to change to switch case
            if (result == FrameTVResult.ERROR_FRAME_NOT_CONNECTED) {
                message = R.string.FRAME_SID_FRAME_NOT_CONNECTED;
            } else if (result == FrameTVResult.ERROR_FRAME_INVALID_FILE_NAME || result == FrameTVResult.ERROR_FRAME_FILE_NOT_FOUND
                        || result == FrameTVResult.ERROR_FRAME_PREVIEW_NOT_STARTED) {
                message = R.string.MAPP_SID_FRAMETV_THERE_IS_A_PROBLEM_WITH_THE_FILE;
            } else if (result == FrameTVResult.ERROR_FRAME_PERMISSION_DENIED) {
                message = R.string.MAPP_SID_FRAMETV_NOT_PERMISSION_ACCESS_BACK_REESTABLISHED;
            } else if (result == FrameTVResult.ERROR_FRAME_SERVER_AUTH_FAILED) {
                message = R.string.MAPP_SID_FRAMETV_SYSTEM_FAILURE_PLEASE_TRY_AGAIN_ONCE_IT_IS_FIXED;
                title = R.string.FRAME_SID_ACCESS_DENIED;
            } else if (result == FrameTVResult.ERROR_FRAME_SERVER_ACCESS_DENIED) {
                title = R.string.FRAME_SID_ACCESS_DENIED;
                message = R.string.FRAME_SID_ACCESS_DENIED;
            }
            // Suppresses a repeat only while a dialog with the same pair is showing:
            // ERROR_FRAME_FILE_NOT_FOUND followed by ERROR_FRAME_INVALID_FILE_NAME both give the
            // general title and the file-problem message, so the second is dropped, while a result
            // with a different pair opens another dialog on top.
            if (mErrorTitleSID == title && mErrorMessageSID == message) {
                Log.i(TAG, "Same Error Message is already active. Don't create Dialog");
                return;
            }
            // Recorded before the dialog exists; the catch below and the dismiss listener reset
            // both to 0 so that later errors are not blocked for good.
            mErrorTitleSID = title;
            mErrorMessageSID = message;

            String titlebarText = resources.getString(title);
            final String commonError = resources.getString(message);
            // Built on the subscribed activity rather than the receiver's context, so
            // subscribeForResults must have run first; any exception here is caught below and
            // clears the pair.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(commonError);
            builder.setNegativeButton(OKString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mErrorTitleSID = 0;
                    mErrorMessageSID = 0;
                    dialog.dismiss();
                }
            });
            builder.setTitle(titlebarText);
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mErrorTitleSID = 0;
                    mErrorMessageSID = 0;
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            mErrorTitleSID = 0;
            mErrorMessageSID = 0;
            e.printStackTrace();
        }

    }


    /**
     * Synchronized together with the flag so that repeated or concurrent calls register the
     * receiver only once.
     */
    public static synchronized void registerReceiver(Context context) {
        if (!mIsRegistered) {
            Log.i(TAG, "Registering for FRAME_TV_BROADCAST_ERRORS");
            mIsRegistered = true;
            LocalBroadcastManager.getInstance(context).registerReceiver(mFrameTVErrorsReceiver, new IntentFilter("frame_tv_broadcast_errors_event"));
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this runs there for every received
     * result, before any dialog decision.
     */
    public interface FrameTVResultListener {
        public void handleFrameResult(Context context, FrameTVResult error, Intent intent);
    }

}
