/*
 * Supplies the video version of the multimedia home-screen header. It inflates a layout with seven
 * image views and, on each start or stop request, animates them in or out according to the swipe
 * direction in mIsLeftSwipe. Timing comes from four integer arrays loaded by setDelay. The
 * animation methods read index 6 of these arrays, so each array needs at least seven entries and
 * must be loaded before either animation method runs.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

public class VideoHeaderFragment extends MultiMediaHeaderFragment {

	private static final String VIDEO_HEADER_FRAGMENT = "VIDEO_HEADER_FRAGMENT";

	/**
	 * The seventh header image, kept next to the six image fields this class fills in from its
	 * parent type.
	 */
	private View mImageView7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching to the container, because the fragment host adds the returned
		// view itself. This view replaces whatever the superclass call left in mView.
		mView = inflater.inflate(R.layout.header_video, container, false);
		mImageView1 = mView.findViewById(R.id.sv_video_img_1);
		mImageView2 = mView.findViewById(R.id.sv_video_img_2);
		mImageView3 = mView.findViewById(R.id.sv_video_img_3);
		mImageView4 = mView.findViewById(R.id.sv_video_img_4);
		mImageView5 = mView.findViewById(R.id.sv_video_img_5);
		mImageView6 = mView.findViewById(R.id.sv_video_img_6);
		mImageView7 = mView.findViewById(R.id.sv_video_img_7);
		return mView;
	}

	@Override
	public int getEmptyListText() {
		return R.string.MAPP_SID_SELECT_VIDEOS_TO_ADD_TO_THE_PLAYLIST;
	}

	@Override
	public String getTagName() {
		return VIDEO_HEADER_FRAGMENT;
	}

	@Override
	public void onStartAnimation() {
		if (mIsLeftSwipe) {
			// Six views go to the shared helper in this order. The remaining view gets its own
			// animation, using the delay at index 6 of the matching array.
			startAnimationOnLeftSwipe(mImageView7, mImageView4, mImageView6, mImageView3, mImageView5, mImageView2);
			startViewAnimation(mImageView1, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[6]);
		} else {
			startAnimationOnRightSwipe(mImageView1, mImageView2, mImageView5, mImageView6, mImageView3, mImageView7);
			startViewAnimation(mImageView4, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[6]);
		}
	}

	@Override
	public void onStopAnimation() {
		if (mIsLeftSwipe) {
			stopAnimationOnLeftSwipe(mImageView4, mImageView7, mImageView6, mImageView3, mImageView5, mImageView2);
			startViewAnimation(mImageView1, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[6]);
		} else {
			stopAnimationOnRightSwipe(mImageView1, mImageView2, mImageView5, mImageView3, mImageView6, mImageView7);
			startViewAnimation(mImageView4, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[6]);
		}
	}

	@Override
	public void setDelay() {
		mMovingInLeft = ResourceUtils.getIntArray(R.array.video_moving_in_left);
		mMovingInRight = ResourceUtils.getIntArray(R.array.video_moving_in_right);
		mMovingOutLeft = ResourceUtils.getIntArray(R.array.video_moving_out_left);
		mMovingOutRight = ResourceUtils.getIntArray(R.array.video_moving_out_right);
	}
}
