/*
 * A sign-in dialog. A background thread exchanges the entered name and password for an access
 * token, then hands the outcome to the main thread. On success the token is saved and the results
 * screen's tweet dialog opens. On failure a toast shows and the dialog stays open for another try.
 * getTwitter builds the client both for this exchange and for TwitterWrite's posting.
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
import com.lordevik.shake.karshake.play.GameResultActivity;
import com.lordevik.shake.utils.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter with name and password (xAuth), keeps the token, then opens the results
 * screen's tweet dialog.
 */
public class TwitterActivity extends Dialog {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** A Twitter client with the app's settings; token and secret may be null before sign-in. */
	static Twitter getTwitter(Context context, String token, String secret) {
		// A new client is built on each call from the app's string resources and the given token
		// and secret.
		return new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
				.setOAuthAccessTokenURL(context.getString(R.string.twitter_access_token_url))
				.setRestBaseURL(context.getString(R.string.twitter_rest_url))
				.setOAuthAccessToken(token)
				.setOAuthAccessTokenSecret(secret)
				.build()).getInstance();
	}

	public TwitterActivity(Context context) {
		super(context);
		mContext = context;
		setContentView(R.layout.twitter_login);
		findViewById(R.id.twitter_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.twitter_id)).getText().toString();
				String password = ((EditText) findViewById(R.id.twitter_password)).getText().toString();
				// Empty fields stop here with a toast, and no request is sent.
				if (name.length() == 0 || password.length() == 0) {
					Toast.makeText(mContext, "Enter your Twitter ID and password.", Toast.LENGTH_SHORT).show();
				} else {
					signIn(name, password);
				}
			}
		});
	}

	private void signIn(final String name, final String password) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The network call stays off the main thread; the client has no token yet
					// because this call is what obtains it.
					final AccessToken token = getTwitter(mContext, null, null).getOAuthAccessToken(name, password);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The token is saved before the next dialog opens. mContext has to be
							// the GameResultActivity that opened this dialog, since it is cast in
							// order to call TwitterDialog.
							PreferenceManager.sharedPreferenceManager().setTwitterToken(token.getToken(), token.getTokenSecret());
							dismiss();
							((GameResultActivity) mContext).TwitterDialog();
						}
					});
				} catch (TwitterException e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "fail to Auth.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
}
