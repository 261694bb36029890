/*
 * Builds the music tab's animated header from eight image views and gives the shared header base
 * class its empty-list text, tag and delay arrays. setDelay loads two delay arrays from resources.
 * onStartAnimation and onStopAnimation each pass six views to base-class swipe helpers and animate
 * the other two directly, using entries 6 and 7 of those arrays. onCreateView must run before
 * either animation method so the view fields are set, and setDelay must have filled the arrays.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

public class MusicHeaderFragment extends MultiMediaHeaderFragment {

    private static final String MUSIC_HEADER_FRAGMENT = "MUSIC_HEADER_FRAGMENT";

    /**
     * Extra views beyond the six that the base class holds; they are filled in onCreateView and
     * are null until then.
     */
    private View mImageView7;
    private View mImageView8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.header_music, container, false);

        mImageView1 = mView.findViewById(R.id.sv_music_img_1);
        mImageView2 = mView.findViewById(R.id.sv_music_img_2);
        mImageView3 = mView.findViewById(R.id.sv_music_img_3);
        mImageView4 = mView.findViewById(R.id.sv_music_img_4);
        mImageView5 = mView.findViewById(R.id.sv_music_img_5);
        mImageView6 = mView.findViewById(R.id.sv_music_img_6);
        mImageView7 = mView.findViewById(R.id.sv_music_img_7);
        mImageView8 = mView.findViewById(R.id.sv_music_img_8);

        return mView;
    }

    @Override
    public int getEmptyListText() {
        return R.string.MAPP_SID_SELECT_MUSIC_TO_ADD_TO_THE_PLAYLIST;
    }

    @Override
    public String getTagName() {
        return MUSIC_HEADER_FRAGMENT;
    }

    @Override
    public void onStartAnimation() {
        // Views 3 and 4 are left out of the helper call and moved in from the left here with the
        // seventh and eighth delay values, so the music in-left array needs at least eight
        // entries.
        startAnimationOnLeftSwipe(mImageView5, mImageView6, mImageView7, mImageView8, mImageView1, mImageView2);

        startViewAnimation(mImageView3, R.anim.animation_homescreen_header_moving_in_left,
                mMovingInLeft[6]);
        startViewAnimation(mImageView4, R.anim.animation_homescreen_header_moving_in_left,
                mMovingInLeft[7]);
    }

    @Override
    public void onStopAnimation() {
        // Mirrors onStartAnimation: views 6 and 5 move out to the right with the seventh and
        // eighth out-right delays.
        stopAnimationOnRightSwipe(mImageView4, mImageView3, mImageView8, mImageView2, mImageView7, mImageView1);

        startViewAnimation(mImageView6, R.anim.animation_homescreen_header_moving_out_right,
                mMovingOutRight[6]);
        startViewAnimation(mImageView5, R.anim.animation_homescreen_header_moving_out_right,
                mMovingOutRight[7]);
    }

    @Override
    public void setDelay() {
        mMovingInLeft = ResourceUtils.getIntArray(R.array.music_moving_in_left);
        mMovingOutRight = ResourceUtils.getIntArray(R.array.music_moving_out_right);
    }
}
