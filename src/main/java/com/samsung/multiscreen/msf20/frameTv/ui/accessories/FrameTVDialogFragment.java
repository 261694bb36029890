/*
 * Shows a full-screen translucent dialog pinned to the top of the window, with a title, a message,
 * a TV image for a FrameContentItem and two buttons that share one click listener. Callers create
 * it with getInstance, then call setOnClickListener and setFrameContentItem before the view is
 * built, because onCreateView reads both only once. onCreateView records whether the host activity
 * was already full screen, and onDismiss uses that record to restore it. onDismiss also saves the
 * dialog, so that onResume can dismiss it again.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.multiscreen.msf20.views.TextView700;

public class FrameTVDialogFragment extends DialogFragment {
    private static final String CONTENTS_KEY = "contents key";
    private static final String TITLE_KEY = "title key";
    /**
     * Set in onDismiss and never reset here, so every later onResume dismisses the saved dialog
     * again.
     */
    private boolean dialogDismissed;
    private boolean activityWasFullscreen;
    /**
     * Both buttons get the same mOnClickListener, so the listener must tell them apart by the
     * clicked view.
     */
    private TextView700 mDelete;
    private DialogInterface mDialog;
    private TextView700 mDismiss;
    private FrameContentItem mFrameContentItem;
    private View.OnClickListener mOnClickListener;

    /**
     * Title and contents go into the arguments bundle, which Android keeps when it recreates the
     * fragment. The listener and the content item are held only in fields, so a recreated instance
     * starts with both null.
     */
    public static FrameTVDialogFragment getInstance(String title, String contents) {
        FrameTVDialogFragment dialogFragment = new FrameTVDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(CONTENTS_KEY, contents);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void onStart() {
        super.onStart();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL. setStyle must run here in onCreate, before the
        // dialog is created, for the theme to apply.
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    /**
     * Scales a width from a 1440-wide layout to the portrait device width, truncating toward zero.
     * For example, 495 on a 1080-wide device gives 495 * 1080 / 1440 = 371.25, which becomes 371.
     */
    private int getCalculatedWidth(int width) {
        return (int) (((float) width) * Utils.getPortraitDeviceResolution().mWidth / 1440.0f);
    }

    /**
     * Same scaling as getCalculatedWidth, but vertical against 2560. For example, 282 on a
     * 1920-tall device gives 211.5, which becomes 211.
     */
    private int getCalculatedHeight(int height) {
        return (int) (((float) height) * Utils.getPortraitDeviceResolution().mHeight / 2560.0f);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frametv_dialog_fragment, container, false);
        TextView600 textViewTitle = (TextView600) view.findViewById(R.id.frametv_dialog_title);
        textViewTitle.setText(getArguments().getString(TITLE_KEY));
        RelativeLayout.LayoutParams layoutParamsTitle = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
        // setMargins takes left, top, right, bottom. Vertical values go through
        // getCalculatedHeight and horizontal ones through getCalculatedWidth.
        layoutParamsTitle.setMargins(FrameTVConstants.INT_ZERO, getCalculatedHeight(66), getCalculatedWidth(147), getCalculatedHeight(27));
        textViewTitle.setLayoutParams(layoutParamsTitle);
        TextView400 textViewContents = (TextView400) view.findViewById(R.id.frametv_dialog_contents);
        textViewContents.setText(getArguments().getString(CONTENTS_KEY));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewContents.getLayoutParams();
        // Sets every content margin to zero, replacing whatever margins the layout file gave it.
        layoutParams.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        textViewContents.setLayoutParams(layoutParams);
        ImageView tvImage = (ImageView) view.findViewById(R.id.frametv_set_image);
        RelativeLayout.LayoutParams layoutParamsTvImage = (RelativeLayout.LayoutParams) tvImage.getLayoutParams();
        layoutParamsTvImage.width = getCalculatedWidth(495);
        layoutParamsTvImage.height = getCalculatedHeight(282);
        layoutParamsTvImage.setMargins(getCalculatedWidth(66), getCalculatedHeight(66), getCalculatedWidth(114), getCalculatedHeight(75));
        tvImage.setLayoutParams(layoutParamsTvImage);
        this.mDismiss = (TextView700) view.findViewById(R.id.frametv_dialog_dismiss);
        // The listener is read at this point, so a listener set after the view exists never
        // reaches either button.
        this.mDismiss.setOnClickListener(this.mOnClickListener);
        this.mDismiss.setText(R.string.MAPP_SID_FRAMETV_DISMISS);
        this.mDelete = (TextView700) view.findViewById(R.id.frametv_dialog_view_on_tv);
        this.mDelete.setOnClickListener(this.mOnClickListener);
        this.mDelete.setText(R.string.MAPP_SID_FRAMETV_VIEW_ON_THE_FRAME);
        View frametvDialogFragmentLayout = view.findViewById(R.id.frametv_dialog_fragment_layout);
        // The dialog root takes its size from Utils rather than from the layout file.
        frametvDialogFragmentLayout.getLayoutParams().width = Utils.getSetNotificationWidthAndHeight().mWidth;
        frametvDialogFragmentLayout.getLayoutParams().height = Utils.getSetNotificationWidthAndHeight().mHeight;
        // Uses whatever item setFrameContentItem stored before this point; a later call does not
        // reload the image.
        FrameTVImageLoader.loadTVImages(this.mFrameContentItem, tvImage);
        // FLAG_FULLSCREEN goes on the host activity's window and is cleared when this dialog
        // closes, unless it was already set.
        getDialog().getWindow().setGravity(Gravity.TOP);
        // Read before addFlags on the next line, so the saved value is the window's state from
        // before this dialog changed it.
        this.activityWasFullscreen = (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return view;
    }

    public void onResume() {
        super.onResume();
        // Runs only after a dismissal has been recorded, and then dismisses the saved dialog.
        if (this.dialogDismissed && this.mDialog != null) {
            this.mDialog.dismiss();
        }
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the fragment is no longer attached, getActivity() is null and the activity's flag
        // is left untouched.
        if (!this.activityWasFullscreen && getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.mDialog = dialog;
        this.dialogDismissed = true;
    }

    /**
     * Must be called before onCreateView for the item's image to be loaded into the dialog.
     */
    public void setFrameContentItem(FrameContentItem item) {
        this.mFrameContentItem = item;
    }

    public FrameContentItem getFrameContentItem() {
        return this.mFrameContentItem;
    }
}
