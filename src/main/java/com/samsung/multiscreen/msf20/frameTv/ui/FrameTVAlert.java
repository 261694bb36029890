package com.samsung.multiscreen.msf20.frameTv.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * A small abstraction on top of a standard Android Alert Dialog to ease use.
 */
public class FrameTVAlert {
    /**
     * <code>int</code> Undefined string id passed in to various methods.
     */
    public static final int INVALID_STRING_ID = -1;
    private static final String TAG = "FrameTVAlert";
    private long mDialogTimeout;
    private final FrameTVAlertResult mClient;
    private boolean mShowPositiveButton;
    private boolean mShowNegativeButton;
    /**
     * String resource ids start as INVALID_STRING_ID. show() substitutes OK or Cancel for an unset
     * button text and leaves an unset title off.
     */
    private int mMessageText = INVALID_STRING_ID;
    private int mPositiveButtonText = INVALID_STRING_ID;
    private int mNegativeButtonText = INVALID_STRING_ID;
    private int mTitleText = INVALID_STRING_ID;
    /**
     * Set by the first dismissal path and never cleared, so the client hears at most one result
     * per instance. A second show() on the same instance reports nothing.
     */
    private Boolean mIsDismissHandled = false;
    private boolean mFinishActivity;
    private AlertDialog dialog = null;
    private final Activity mActivity;

    /**
     * FrameTVAlert constructor so callers only need to specify the message.
     *
     * @param activity
     *            The activity that presents the alert.
     * @param messageText
     *            The string resource id of the message; it is resolved through the activity's resources.
     * @param delegate
     *            The "client" notified of the user's selection; may be null.
     */
    public FrameTVAlert(Activity activity, int messageText, FrameTVAlertResult delegate) {
        // Leaves both buttons hidden and the timeout at 0, so the dialog has no buttons and no
        // timer.
        mActivity = activity;
        mClient = delegate;
        mMessageText = messageText;
    }

    /**
     * @param activity
     *            The Activity which is starting this FrameTVAlert.
     * @param messageText
     *            String identifier of the message.
     * @param showPositiveButton
     *            Indicates whether the positive button should be displayed.
     * @param positiveButtonText
     *            The string identifier of the positive button text.
     * @param timeoutDuration
     *            Time in milliseconds to display dialog. If the value is 0, an infinitely displayed dialog will be
     *            created.
     * @param delegate
     *            An implementation of the FrameTVAlertResult interface to be run regardless of the button pushed.
     */
    public FrameTVAlert(Activity activity, int messageText, boolean showPositiveButton, int positiveButtonText,
            long timeoutDuration, FrameTVAlertResult delegate) {
        mActivity = activity;
        mClient = delegate;
        mMessageText = messageText;
        mShowPositiveButton = showPositiveButton;
        mPositiveButtonText = positiveButtonText;
        mDialogTimeout = timeoutDuration;
    }

    /**
     * FrameTVAlert constructor allows common customization.
     *
     * @param activity
     *            The Activity which is starting this FrameTVAlert.
     * @param messageText
     *            String identifier of the message.
     * @param showPositiveButton
     *            Indicates whether the positive button should be displayed.
     * @param positiveButtonText
     *            The string identifier of the positive button text.
     * @param delegate
     *            An implementation of the FrameTVAlertResult interface to be run regardless of the button pushed.
     */
    public FrameTVAlert(Activity activity, int messageText, boolean showPositiveButton, int positiveButtonText,
            FrameTVAlertResult delegate) {
        mActivity = activity;
        mClient = delegate;
        mMessageText = messageText;
        mShowPositiveButton = showPositiveButton;
        mPositiveButtonText = positiveButtonText;
    }

    /**
     * FrameTVAlert constructor allows common customization.
     *
     * @param activity
     *            The Activity which is starting this FrameTVAlert.
     * @param messageText
     *            String identifier of the message.
     * @param showPositiveButton
     *            Indicates whether the positive button should be displayed.
     * @param positiveButtonText
     *            The string identifier of the positive button text.
     * @param showNegativeButton
     *            Indicates whether the negative button should be displayed.
     * @param negativeButtonText
     *            The string identifier of the negative button text.
     * @param delegate
     *            An implementation of the FrameTVAlertResult interface to be run regardless of the button pushed.
     */
    public FrameTVAlert(Activity activity, int messageText, boolean showPositiveButton, int positiveButtonText,
            boolean showNegativeButton, int negativeButtonText, FrameTVAlertResult delegate) {
        mActivity = activity;
        mClient = delegate;
        mMessageText = messageText;
        mShowPositiveButton = showPositiveButton;
        mPositiveButtonText = positiveButtonText;
        mShowNegativeButton = showNegativeButton;
        mNegativeButtonText = negativeButtonText;
    }

    /**
     * @param textId
     *            The string.xml id of the title.
     * @return The current FrameTVAlert instance.
     */
    public FrameTVAlert title(int textId) {
        mTitleText = textId;
        return this;
    }

    /**
     * @param show
     *            If the positive button should be added.
     * @return The current FrameTVAlert instance.
     */
    public FrameTVAlert showPositiveButton(boolean show) {
        mShowPositiveButton = show;
        return this;
    }

    /**
     * @param show
     *            If the negative button should be added.
     * @return The current FrameTVAlert instance.
     */
    public FrameTVAlert showNegativeButton(boolean show) {
        mShowNegativeButton = show;
        return this;
    }

    /**
     * @param finish
     *            if the activity should finish
     * @return The current FrameTVAlert instance.
     */
    public FrameTVAlert finishActivity(boolean finish) {
        mFinishActivity = finish;
        return this;
    }

    /**
     * @param dialogTimeout
     *            Amount of time in milliseconds that the dialog will be shown. A value of 0 indicates
     *            indefinite amount of time.
     * @return The current FrameTVAlert instance.
     */
    public FrameTVAlert timeout(long dialogTimeout) {
        mDialogTimeout = dialogTimeout;
        return this;
    }

    /**
     * Resolves the message specified in the constructor and displays it in a dialog.
     */
    public AlertDialog show() {
        try {
            // A missing resource or other failure is logged, and null is returned instead of a
            // dialog.
            return show(mActivity.getResources().getString(mMessageText));
        } catch (Exception e) {
            Log.e(TAG, "show: e - " + e.getMessage());
        }
        return null;
    }

    /**
     * Shows the specified message in a dialog.
     *
     * @param messageText
     *            - The string version of the message to show.
     *
     */
    public AlertDialog show(String messageText) {
        // Reset first so a failed build returns null rather than a dialog from an earlier call.
        dialog = null;
        Log.d(TAG, "show: messageText - " + messageText);

        try {
            Resources res = mActivity.getResources();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(messageText);

            if (mShowPositiveButton) {
                // The default is written into the field, so later calls keep using it.
                if (mPositiveButtonText == INVALID_STRING_ID) {
                    mPositiveButtonText = R.string.COM_SID_OK;
                }
                builder.setPositiveButton(mPositiveButtonText, new PositiveClickListener());
            }

            if (mShowNegativeButton) {
                if (mNegativeButtonText == INVALID_STRING_ID) {
                    mNegativeButtonText = R.string.COM_SID_CANCEL;
                }
                builder.setNegativeButton(mNegativeButtonText, new NegativeClickListener());
            }

            if (mTitleText != INVALID_STRING_ID) {
                builder.setTitle(res.getString(mTitleText));
            }

            dialog = builder.create();
            dialog.show();

            // Only a positive timeout starts the timer; 0 or a negative value leaves the dialog
            // up. A dismiss listener is attached only here, so without a timeout, a dismissal not
            // made through a button reaches no callback.
            if (mDialogTimeout > 0) {
                TimedDialogHandler timedDialogHandler = new TimedDialogHandler(dialog, mDialogTimeout);

                // Attached before the timer starts, so a timed dismissal passes through the
                // listener and reports TIMED_OUT.
                dialog.setOnDismissListener(new TimedDialogDismissListener(timedDialogHandler));

                timedDialogHandler.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Runs for button clicks and for dismissal. With a timeout set, tapping the positive button
     * calls here with POSITIVE, and the dismiss that follows calls again with TIMED_OUT. The flag
     * turns that second call into a no-op, so the client sees only POSITIVE.
     */
    private synchronized void handleDialogDismiss(DialogInterface dialogInterface, int which) {
        Log.d(TAG, "handleDialogDismiss");
        synchronized (mIsDismissHandled) {
            if (!mIsDismissHandled) {
                mIsDismissHandled = true;
                try {
                    if (mClient != null) {
                        // The client is told first, then the activity finishes if asked, then the
                        // dialog closes.
                        mClient.onUserSelection(which);
                    }
                    if (mFinishActivity) {
                        mActivity.finish();
                    }
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "handleDialogDismiss: e - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Once a timeout is set, reports TIMED_OUT for any dismissal, whether the timer, a back press
     * or a button closed the dialog. After a button, the flag in handleDialogDismiss drops this
     * report.
     */
    private class TimedDialogDismissListener implements DialogInterface.OnDismissListener {
        private final TimedDialogHandler mTimedDialogHandler;

        public TimedDialogDismissListener(TimedDialogHandler timedDialogHandler) {
            mTimedDialogHandler = timedDialogHandler;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Cancelled first so a pending timer cannot fire after the dialog is gone.
            mTimedDialogHandler.cancel();
            Log.d(TAG, "onDismiss: Dialog Dismissed");
            handleDialogDismiss(dialogInterface, FrameTVAlertResult.TIMED_OUT);
        }
    }

    /**
     * Values passed to onUserSelection, one per alert, telling which button or the timeout closed
     * it.
     */
    public interface FrameTVAlertResult {
        /* alert dialog response constants */
        int POSITIVE = 1;
        int NEUTRAL = 0;
        int NEGATIVE = -1;
        int TIMED_OUT = 2;

        void onUserSelection(int which);
    }

    private class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            Log.d(TAG, "PositiveClickListener");
            handleDialogDismiss(dialogInterface, FrameTVAlertResult.POSITIVE);
        }
    }

    private class NeutralClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            Log.d(TAG, "NeutralClickListener");
            handleDialogDismiss(dialogInterface, FrameTVAlertResult.NEUTRAL);
        }
    }

    private class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            Log.d(TAG, "NegativeClickListener");
            handleDialogDismiss(dialogInterface, FrameTVAlertResult.NEGATIVE);
        }
    }
}
