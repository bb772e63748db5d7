package com.lordevik.shake.karshake;

import android.content.Context;

/**
 * The app's process-wide context. Activities point context at themselves when they are created.
 */
public class Application extends android.app.Application {

	public static Context context;
	public static String mSignature;
	public static String mJSONData;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
