/*
 * setEnabled swaps images only when a disable resource has been set and the enabled state really
 * changes, so repeated calls with the same value keep the saved image.
 */
package com.lordevik.shake.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that shows its disable resource while disabled, and its own image again once
 * enabled.
 */
public class iMageButton extends ImageButton {

	private int mDisableResource;
	private Drawable mEnabledDrawable;

	public iMageButton(Context context) {
		super(context);
	}

	public iMageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisableResource(int res) {
		mDisableResource = res;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Without the change check, disabling twice would save the disable image as the enabled
		// one.
		if (mDisableResource != 0 && enabled != isEnabled()) {
			if (!enabled) {
				// The current drawable itself is kept, so enabling restores exactly the image
				// shown before.
				mEnabledDrawable = getDrawable();
				setImageResource(mDisableResource);
			} else {
				setImageDrawable(mEnabledDrawable);
			}
		}
		super.setEnabled(enabled);
	}
}
