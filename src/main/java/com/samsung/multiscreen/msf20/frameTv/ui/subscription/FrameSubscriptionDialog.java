/*
 * Shows a frameless dialog that promotes a Frame TV subscription, built from a layout with three
 * controls: a close icon, an underlined "no thanks" link and a subscribe button. All three dismiss
 * the dialog. The subscribe button also asks the host FrameTVActivity to start the subscription
 * flow. The third feature line is filled with the trial length and price from
 * FrameSubscriptionActivity's static getters.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.subscription;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * Dialog to promote subscriptions for Frame TV users
 */
public class FrameSubscriptionDialog extends DialogFragment {

    private static final String TAG = "FrameSubscriptionDialog";

    /**
     * Attaches an empty argument bundle that nothing reads, so all content comes from the layout
     * and the static price and trial getters.
     */
    public static FrameSubscriptionDialog newInstance() {
        FrameSubscriptionDialog dialog = new FrameSubscriptionDialog();
        Bundle args = new Bundle();

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's title and frame. It must be set here in onCreate,
        // before the dialog is built, or it has no effect.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.frametv_subscription_dialog, null);
        // getDialog() is non-null only when the fragment is shown as a dialog. The transparent
        // background keeps the window from painting around the layout's own edges.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View closeIcon = view.findViewById(R.id.subs_dialog_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView noThanksTextView = (TextView) view.findViewById(R.id.no_thank_you);
        noThanksTextView.setPaintFlags(noThanksTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        noThanksTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then casts the host to FrameTVActivity, so showing this dialog
                // from any other activity throws ClassCastException on tap.
                dismiss();
                ((FrameTVActivity)getActivity()).startSubscriptionActivity(20);
            }
        });

        Resources resources = getResources();
        String subscriptionPrice = FrameSubscriptionActivity.getSubscriptionPrice();
        // The localized template takes its two values in a fixed order: trial duration first, then
        // price.
        String subscriptionTerms = String.format(resources.getString(R.string.MAPP_SID_FRAMETV_GET_MIX_DAYS_FREE_WITH_NO_COMMITMENT_PAY_JUST_MONTH_THEREAFTER),
                FrameSubscriptionActivity.getFreeTrialDuration(), subscriptionPrice);
        TextView featureThreeTextView = (TextView) view.findViewById(R.id.subs_feature_3_text);
        featureThreeTextView.setText(subscriptionTerms);

        return view;
    }

}
