/*
 * Base dialog fragment that shows an optional title, a formatted message and up to two buttons,
 * all described by the MessageDialogContent in the content field. Callers fill content through
 * title, message, messageFormat, negativeButton and positiveButton before the view is created, and
 * onViewCreated reads it to set texts and hide unused parts. onSaveInstanceState parcels content
 * under CONTENT_PARCEL and onViewCreated takes it back from the bundle, so a recreated fragment
 * shows the same texts.
 */
package com.samsung.smartview.ui.dialog.messagedialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class AbstractDialog extends DialogFragment {

    public static final int DIALOG_BTN_NEGATIVE = R.id.common_message_dialog_btn_negative;
    public static final int DIALOG_BTN_POSITIVE = R.id.common_message_dialog_btn_positive;
    /**
     * Bundle key for the parceled content, used only by onViewCreated and onSaveInstanceState.
     */
    private static final String CONTENT_PARCEL = MessageDialog.class.getPackage() + "content_parcel";
    protected Button btnNegative;
    protected Button btnPositive;
    /**
     * Starts as the empty content built by the constructor and is replaced by the restored copy
     * when there is saved state.
     */
    protected MessageDialogContent content;

    AbstractDialog() {
        content = new MessageDialogContent();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        // Neither the back key nor a touch outside closes the dialog, so the buttons or subclass
        // handling must close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);

        // Takes the open and close animations from the popup_dialog style through the window's
        // layout attributes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.popup_dialog;

        return dialog;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tvTitle = (TextView) view.findViewById(R.id.common_message_dialog_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.common_message_dialog_message);
        tvMessage.setGravity(Gravity.CENTER);

        btnNegative = (Button) view.findViewById(DIALOG_BTN_NEGATIVE);
        btnPositive = (Button) view.findViewById(DIALOG_BTN_POSITIVE);
        // With saved state, the parceled copy replaces the in-memory content; if the bundle holds
        // none, content becomes null and the dialog is dismissed below.
        content = savedInstanceState == null ? content : (MessageDialogContent) savedInstanceState
                .getParcelable(CONTENT_PARCEL);
        if (content == null) {
            dismiss();
        } else {
            // Zero means unset, here and for both button ids, and the matching view is hidden.
            if (content.titleId == 0) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(content.titleId);
            }
            // An empty result means the format was null or empty or args was null; the message
            // view then keeps the visibility set in the layout.
            String message = generateMessage(content.messageFormat, content.messageArgs).toString();
            if (!message.isEmpty()) {
                tvMessage.setText(generateMessage(content.messageFormat, content.messageArgs));
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setMovementMethod(new ScrollingMovementMethod());
            }

            if (content.negativeButtonId == 0) {
                btnNegative.setVisibility(View.GONE);
            } else {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(content.negativeButtonId);
            }

            if (content.positiveButtonId == 0) {
                btnPositive.setVisibility(View.GONE);
            } else {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(content.positiveButtonId);
            }

            // The padding stub is shown only when both buttons are visible.
            if (btnPositive.getVisibility() == View.VISIBLE && btnNegative.getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.common_message_dialog_btn_holder_padding_stub).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CONTENT_PARCEL, content);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns an empty string when format is null or empty or args is null; otherwise it resolves
     * each argument and calls String.format. Example: format "%s: %s" with args {someStringId,
     * "TV"} gives that resource's text, a colon and TV. Only Integer is resolved, so a Long or
     * other number is formatted as it is.
     */
    protected final CharSequence generateMessage(String format, Object... args) {
        String s;
        if (TextUtils.isEmpty(format) || args == null) {
            s = "";
        } else {
            // Integer arguments are treated as string resource ids
            Collection<Object> resolved = new ArrayList<>();
            for (Object element : args) {
                Object o = (element instanceof Integer) ? ResourceUtils
                        .getString(((Number) element).intValue()) : element;
                resolved.add(o);
            }
            s = String.format(format, resolved.toArray());
        }
        return s;
    }

    public final void title(int titleId) {
        content.titleId = titleId;
    }

    /**
     * Shows one object as the whole message through a "%s" format, so an Integer passed here is
     * read as a string resource id.
     */
    public final void message(Object message) {
        messageFormat("%s", message);
    }

    public final void messageFormat(String format, Object... args) {
        content.messageFormat = format;
        // Keeps a copy of the array, so later changes by the caller to the array do not reach the
        // dialog; a null args array throws NullPointerException here.
        content.messageArgs = Arrays.copyOf(args, args.length);
    }

    public final void negativeButton(int stringId) {
        content.negativeButtonId = stringId;
    }

    public final void positiveButton(int stringId) {
        content.positiveButtonId = stringId;
    }
}
