/*
 * Tests for sharing a game's score through Facebook and Twitter from the results screen. Before
 * each test, a game with score 4321 is ended and its results activity is built. Each network takes
 * two steps: the first tap signs in, and only a signed-in player can post, through Facebook's feed
 * dialog or Twitter's login and write dialogs. The tests check the post's text and the tokens the
 * sign-in saves.
 */
package com.lordevik.shake.karshake.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.playlist.SongStorage;
import com.lordevik.shake.karshake.twitter.TwitterActivity;
import com.lordevik.shake.karshake.twitter.TwitterWrite;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SharingTest extends AppTest {

	private GameResultActivity result;

	/**
	 * No difficulty is set and no card answer is waited for, because these tests use only the
	 * share buttons.
	 */
	@Before
	public void endAGame() throws Exception {
		StaticInfo.sharedStaticInfo()._Ssong = new SongStorage();
		BSGameOption.bsGameOption = new BSGameOption();
		BSGameOption.bsGameOption.trackInfo = new JSONObject().put("songuid", "S001").put("music", "song01.ogg");
		BSGameValues.bsGameValues = new BSGameValues();
		BSGameValues.bsGameValues.score = 4321;
		BSGameSound.initialize();
		result = Robolectric.buildActivity(GameResultActivity.class).setup().get();
	}

	@Test
	public void facebookSignsInFirstThenPostsTheFeed() {
		// dialogs is a static list, so it is emptied first. Only dialogs opened by this test are
		// then counted.
		Facebook.dialogs.clear();
		// The first tap only signs in. It stores an access token in the activity's private
		// preferences and opens no dialog.
		result.findViewById(R.id.gameresult_iMgbtn_facebook).performClick();
		assertNotNull(result.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
		assertTrue(Facebook.dialogs.isEmpty());

		// Once signed in, a second tap opens the feed dialog, whose description carries the score
		// 4321.
		result.findViewById(R.id.gameresult_iMgbtn_facebook).performClick();
		assertEquals("feed", Facebook.dialogs.get(0).getString("action"));
		assertTrue(Facebook.dialogs.get(0).getString("description").contains("4321"));
	}

	@Test
	public void twitterSignsInWithNameAndPasswordThenTweets() throws Exception {
		result.findViewById(R.id.gameresult_iMgbtn_twitter).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof TwitterActivity);
		// Logging in with empty name and password fields keeps the login dialog open and shows a
		// toast.
		login.findViewById(R.id.twitter_login).performClick();
		assertTrue(login.isShowing());
		assertNotNull(ShadowToast.getLatestToast());

		((EditText) login.findViewById(R.id.twitter_id)).setText("player");
		((EditText) login.findViewById(R.id.twitter_password)).setText("secret");
		login.findViewById(R.id.twitter_login).performClick();
		// A successful login saves a Twitter token and replaces the login dialog with the write
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterWrite);
		assertTrue(PreferenceManager.sharedPreferenceManager().getTwitterToken().length() > 0);

		ShadowDialog.getLatestDialog().findViewById(R.id.twitter_post).performClick();
		// server.statuses collects what the game server receives as tweets. Exactly one is
		// expected, starting with the score.
		waitFor(() -> server.statuses.size() == 1);
		assertTrue(server.statuses.get(0).startsWith("I just scored 4321 in KARA SHAKE"));
		// the player sees the end: the write dialog closes with a toast
		waitFor(() -> "Tweeted.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
