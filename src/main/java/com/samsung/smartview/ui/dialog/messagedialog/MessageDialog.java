/*
 * Message dialog that inflates the common layout, lets subclasses add views to its content area,
 * and sends both button clicks to a listener cached under the fragment's tag. When built with an
 * Activity, it also makes the back key finish that activity.
 */
package com.samsung.smartview.ui.dialog.messagedialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartviewad.R;

public class MessageDialog extends AbstractDialog {

    /**
     * Shared by both buttons: it looks up the listener registered for this fragment's tag through
     * the host activity's getSystemService, passes it the clicked view, and dismisses whether or
     * not a listener was found.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            //use Companion wrapper to get cached listener
            CachedDialogListeners cachedDialogListeners = (CachedDialogListeners) getActivity().getSystemService(
                    "com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
            View.OnClickListener cachedClickListener = cachedDialogListeners.getListener(getTag());
            if (cachedClickListener != null) {
                cachedClickListener.onClick(v);
            }
            dismiss();

        }
    };
    /**
     * Set only by the Activity constructor; when it is null, no back-key handling is installed.
     */
    private Activity mActivity;

    public MessageDialog() {
    }

    public MessageDialog(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_message_dialog, container, false);
        if(mActivity != null) {
            setOnBackPressed(view);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup contentView = (ViewGroup) view.findViewById(R.id.common_message_dialog_content);
        // Runs after the base class has filled title, message and buttons, and before the click
        // listeners are attached.
        onInitializeDialogContent(contentView, savedInstanceState);
        btnNegative.setOnClickListener(onClickListener);
        btnPositive.setOnClickListener(onClickListener);
    }

    protected void onInitializeDialogContent(ViewGroup parent, Bundle savedInstanceState) {
    }

    protected void setOnBackPressed(View view) {
        // The root view must be focusable in touch mode and hold focus to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back finishes the whole host activity, not just this dialog; any other key
                    // returns false and gets default handling.
                    mActivity.finish();
                    return true;
                }

                return false;
            }

        });
    }
}
