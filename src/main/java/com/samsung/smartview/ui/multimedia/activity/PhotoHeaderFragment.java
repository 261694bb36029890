/*
 * Builds the photo tab's animated header from six image views and gives the shared header base
 * class its empty-list text, tag and delay arrays. onStartAnimation hands all six views to the
 * base class's right-swipe start helper, and onStopAnimation hands them to its left-swipe stop
 * helper, each in its own order. Before either runs, onCreateView must have set the views and
 * setDelay must have loaded the right-in and left-out arrays.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

public class PhotoHeaderFragment extends MultiMediaHeaderFragment {

    private static final String PHOTO_HEADER_FRAGMENT = "PHOTO_HEADER_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.header_photo, container, false);

        mImageView1 = mView.findViewById(R.id.sv_photo_img_1);
        mImageView2 = mView.findViewById(R.id.sv_photo_img_2);
        mImageView3 = mView.findViewById(R.id.sv_photo_img_3);
        mImageView4 = mView.findViewById(R.id.sv_photo_img_4);
        mImageView5 = mView.findViewById(R.id.sv_photo_img_5);
        mImageView6 = mView.findViewById(R.id.sv_photo_img_6);

        return mView;
    }

    @Override
    public int getEmptyListText() {
        return R.string.MAPP_SID_SELECT_PHOTOS_TO_ADD_TO_THE_PLAYLIST;
    }

    @Override
    public String getTagName() {
        return PHOTO_HEADER_FRAGMENT;
    }

    @Override
    public void onStartAnimation() {
        startAnimationOnRightSwipe(mImageView4, mImageView3, mImageView2, mImageView5, mImageView1, mImageView6);
    }

    @Override
    public void onStopAnimation() {
        stopAnimationOnLeftSwipe(mImageView6, mImageView1, mImageView5, mImageView2, mImageView3, mImageView4);
    }

    @Override
    public void setDelay() {
        // Only the right-in and left-out arrays are loaded, which matches the two swipe helpers
        // this class calls.
        mMovingInRight = ResourceUtils.getIntArray(R.array.photo_moving_in_right);
        mMovingOutLeft = ResourceUtils.getIntArray(R.array.photo_moving_out_left);
    }
}
