/*
 * An ImageView subclass whose two constructors pass straight to ImageView and which adds nothing
 * else.
 */
package com.lordevik.shake.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class iMageView extends ImageView {

	public iMageView(Context context) {
		super(context);
	}

	public iMageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
