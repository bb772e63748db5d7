/*
 * A dialog that posts the edited text as a status using the given token and secret. The post runs
 * on a background thread. Back on the main thread, a toast says whether it worked, and the dialog
 * closes either way.
 */
package com.lordevik.shake.karshake.twitter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordevik.shake.karshake.R;

import twitter4j.TwitterException;

/**
 * Shows the comment, which can still be edited, and posts it as a status.
 */
public class TwitterWrite extends Dialog {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public TwitterWrite(final Context context, final String token, final String secret, String comment) {
		super(context);
		setContentView(R.layout.twitter_write);
		final EditText text = (EditText) findViewById(R.id.twitter_comment);
		text.setText(comment);
		findViewById(R.id.twitter_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the main thread before the thread starts, so edits made
				// after the tap are not posted.
				final String status = text.getText().toString();
				new Thread() {
					@Override
					public void run() {
						String result;
						try {
							TwitterActivity.getTwitter(context, token, secret).updateStatus(status);
							result = "Tweeted.";
						} catch (TwitterException e) {
							result = "fail to Tweet.";
						}
						final String message = result;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								dismiss();
							}
						});
					}
				}.start();
			}
		});
	}
}
