package com.lordevik.shake.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Builds one AnimationSet step by step; start(View) runs it. Duration, delay and interpolator
 * apply to every part of the set, whenever they are set.
 */
public class Animation {

	public enum Accelelator {
		OvershootInterpolator,
		accelerate_decelerate_interpolator,
		accelerate_interpolator,
		decelerate_interpolator
	}

	public Handler h;
	private final AnimationSet mSet = new AnimationSet(true);

	public Animation(Context context) {
	}

	public void setDuration(long duration) {
		mSet.setDuration(duration);
	}

	public void setDelayed(long delay) {
		mSet.setStartOffset(delay);
	}

	public void setAlpha(float from, float to) {
		mSet.addAnimation(new AlphaAnimation(from, to));
	}

	/** Moves the view from the given offset to its own place. */
	public void setTranslate(float x, float y) {
		setTranslate(x, 0, y, 0);
	}

	public void setTranslate(float fromX, float toX, float fromY, float toY) {
		mSet.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
	}

	/** Scales the view from its own size to x, y times it. */
	public void setScale(float x, float y) {
		setScale(1, x, 1, y);
	}

	public void setScale(float fromX, float toX, float fromY, float toY) {
		mSet.addAnimation(new ScaleAnimation(fromX, toX, fromY, toY,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
	}

	/** Turns the view from 0 to the given degrees about its centre. */
	public void setRotate(float degrees) {
		mSet.addAnimation(new RotateAnimation(0, degrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f));
	}

	public void setInterpolator(Accelelator accelelator) {
		Interpolator interpolator;
		switch (accelelator) {
		case OvershootInterpolator:
			interpolator = new OvershootInterpolator();
			break;
		case accelerate_decelerate_interpolator:
			interpolator = new AccelerateDecelerateInterpolator();
			break;
		case accelerate_interpolator:
			interpolator = new AccelerateInterpolator();
			break;
		default:
			interpolator = new DecelerateInterpolator();
			break;
		}
		mSet.setInterpolator(interpolator);
	}

	public void setAnimationListener(AnimationListener listener) {
		mSet.setAnimationListener(listener);
	}

	public void start(View view) {
		view.startAnimation(mSet);
	}
}
