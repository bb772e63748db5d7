// Stand-in for Facebook's old Android SDK (sign-in service): authorize grants a session at once and
// dialog completes at once, recording the dialog's parameters. Nothing leaves this machine.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** The dialogs completed so far: the action under "action", with the parameters. */
	public static final ArrayList<Bundle> dialogs = new ArrayList<Bundle>();

	private String mAccessToken;
	private long mAccessExpires;

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String appId, String[] permissions, DialogListener listener) {
		mAccessToken = appId + "-" + System.nanoTime();
		mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle dialog = new Bundle(parameters);
		dialog.putString("action", action);
		dialogs.add(dialog);
		listener.onComplete(new Bundle());
	}
}
