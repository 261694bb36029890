/*
 * Shows a notification as a title-less popup pinned to the top of the screen, reporting the user's
 * choice back to the hosting activity. onCreateView fills the popup from the EdenNotification
 * stored under the "notification" argument, loading its image through Picasso. The two buttons
 * report DONT_WATCH or WATCH_NOW, and any dismissal reports DISMISS through onDismiss. The
 * activity given to onAttach becomes the listener, so the activity must implement
 * NotificationDialogListener.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.services.GCMIntentService.EdenNotification;
import com.squareup.picasso.Picasso;

public class NotificationDialogFragment extends DialogFragment {
    /**
     * Assigned in onAttach by casting the host activity. If the host does not implement the
     * interface, that cast throws ClassCastException at attach time.
     */
    NotificationDialogListener listener;

    public enum Response {
        DONT_WATCH, WATCH_NOW, DISMISS
    }

    public interface NotificationDialogListener {
        public void onNotificationDialogResponse(Response r, EdenNotification en);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.notification_dialog, container, false);
        final View dialog_contents = view.findViewById(R.id.notification_popup);
        Bundle args = getArguments();
        // The arguments must exist and hold an EdenNotification under "notification". The same key
        // is read again in onDismiss.
        final EdenNotification notification = (EdenNotification) args.getSerializable("notification");

        BitmapDrawable backgroundImage = (BitmapDrawable) dialog_contents.getBackground();
        // Wraps the same bitmap in a drawable that reports a minimum size of zero, so the
        // background image no longer forces the popup to be at least as large as the bitmap.
        BitmapDrawable newbg = new BitmapDrawable(getContext().getResources(), backgroundImage.getBitmap()) {
            @Override
            public int getMinimumWidth() {
                return 0;
            }

            @Override
            public int getMinimumHeight() {
                return 0;
            }
        };
        // Tile modes are copied so the replacement tiles the bitmap exactly as the layout's
        // original background did.
        newbg.setTileModeXY(backgroundImage.getTileModeX(), backgroundImage.getTileModeY());
        dialog_contents.setBackground(newbg);

        ((TextView)dialog_contents.findViewById(R.id.header)).setText(notification.appName);
        ((TextView)dialog_contents.findViewById(R.id.subtext)).setText(notification.episode);
        ImageView app_icon = (ImageView) dialog_contents.findViewById(R.id.app_icon);
        Picasso.with(getContext()).load(notification.imageURL).into(app_icon);

        // Neither click handler dismisses the dialog. Whenever the dialog is later dismissed, for
        // any reason, onDismiss also reports DISMISS.
        dialog_contents.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNotificationDialogResponse(Response.DONT_WATCH, notification);
            }
        });

        dialog_contents.findViewById(R.id.watch_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNotificationDialogResponse(Response.WATCH_NOW, notification);
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.TOP);
        // The feature is requested before DialogFragment installs the fragment's view as the
        // dialog content, and window features can only be requested before content is set.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        Bundle args = getArguments();
        final EdenNotification notification = (EdenNotification) args.getSerializable("notification");
        // The listener is told before the base class finishes dismissal, while the arguments are
        // still readable.
        listener.onNotificationDialogResponse(Response.DISMISS, notification);
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(final Activity activity) {
        listener = (NotificationDialogListener) activity;
        super.onAttach(activity);
    }
}
