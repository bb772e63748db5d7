package com.lordevik.shake.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Plays a set of frame drawables once on an image view. The frames of a name are the drawables
 * named name + "_frame" + 1, 2, ... + suffix, in lower case.
 */
public class AnimationView {

	private ImageView mImageView;
	private final AnimationDrawable mFrames = new AnimationDrawable();

	public void setFrameAnimation(String name, Context context, ImageView imageView,
			String suffix, int frameMillis) {
		mImageView = imageView;
		mFrames.setOneShot(true);
		for (int i = 1;; i++) {
			int res = context.getResources().getIdentifier(
					(name + "_frame" + i + suffix).toLowerCase(), "drawable", context.getPackageName());
			if (res == 0)
				break;
			mFrames.addFrame(context.getResources().getDrawable(res), frameMillis);
		}
	}

	public void startFrameAnimation() {
		mImageView.setImageDrawable(mFrames);
		mFrames.start();
	}
}
