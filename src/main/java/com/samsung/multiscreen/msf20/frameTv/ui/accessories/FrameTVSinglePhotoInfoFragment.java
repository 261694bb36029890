/*
 * Shows a full-screen dialog with a photo's title, date, size and resolution, all passed in as
 * strings through getInstance. The strings travel in the argument bundle, and onCreateView reads
 * them back to fill four labels. The back image and a cancel both dismiss the dialog and then call
 * resetInfoFragment on the host activity. The host must therefore be a
 * FrameTVSinglePhotoViewActivity, or the cast in those paths fails.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.views.TextView400;

public class FrameTVSinglePhotoInfoFragment extends DialogFragment {

    private static final String KEY_PHOTO_TITLE = "PhotoTitle";
    private static final String KEY_PHOTO_DATE_TIME = "PhotoDateTime";
    private static final String KEY_PHOTO_RESOLUTION = "PhotoResolution";
    private static final String KEY_PHOTO_SIZE = "PhotoSize";

    /**
     * Keeps the values in the argument bundle rather than in fields, so the framework can hand
     * them back when it recreates the fragment.
     */
    public static FrameTVSinglePhotoInfoFragment getInstance(String photoTitle, String photoDateTime,
                                                             String size, String resolution) {
        FrameTVSinglePhotoInfoFragment frameTVSinglePhotoInfoFragment = new FrameTVSinglePhotoInfoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHOTO_TITLE, photoTitle);
        args.putString(KEY_PHOTO_DATE_TIME, photoDateTime);
        args.putString(KEY_PHOTO_SIZE, size);
        args.putString(KEY_PHOTO_RESOLUTION, resolution);
        frameTVSinglePhotoInfoFragment.setArguments(args);
        return frameTVSinglePhotoInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, for the translucent
        // full-screen theme with no title bar to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title, dateTime, size, resolution;
        TextView400 dateTextView, titleTextView, sizeTextView, resolutionTextView;
        ImageView hdrBack;
        View view;

        view = inflater.inflate(R.layout.frametv_single_photo_info, container, false);

        // A key that was never stored, or was stored as null, comes back as null here, and the
        // label is set with that value as it is.
        title = getArguments().getString(KEY_PHOTO_TITLE);
        dateTime = getArguments().getString(KEY_PHOTO_DATE_TIME);
        size = getArguments().getString(KEY_PHOTO_SIZE);
        resolution = getArguments().getString(KEY_PHOTO_RESOLUTION);

        dateTextView = (TextView400) view.findViewById(R.id.info_date_text);
        titleTextView = (TextView400) view.findViewById(R.id.info_title_text);
        sizeTextView = (TextView400) view.findViewById(R.id.info_size_text);
        resolutionTextView = (TextView400) view.findViewById(R.id.info_resolution_text);

        setTextLabel(dateTextView, dateTime);
        setTextLabel(titleTextView, title);
        setTextLabel(sizeTextView, size);
        setTextLabel(resolutionTextView, resolution);

        hdrBack = (ImageView) view.findViewById(R.id.info_hdr_back);        // Back

        // This click path and onCancel run the same two steps: dismiss first, then tell the host
        // activity to clear its hold on this dialog.
        hdrBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((FrameTVSinglePhotoViewActivity) getActivity()).resetInfoFragment();
            }
        });

        // Turns off instance retention, so the dialog is rebuilt with its activity on rotation and
        // reads its text again from the arguments.
        setRetainInstance(false);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setTextLabel(TextView400 textView, String text) {
        textView.setText(text);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel comes from the back key or a touch outside the content. It repeats the back
        // button's dismiss and host reset before the base class finishes the cancel.
        dismiss();
        ((FrameTVSinglePhotoViewActivity) getActivity()).resetInfoFragment();
        super.onCancel(dialog);
    }
}
