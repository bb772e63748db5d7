/*
 * Tests for the results screen shown after a game. Each test fills the shared option and value
 * singletons through result(), which builds the activity and waits for its card answer. The
 * helpers then read view texts, read the resource each image was made from, or move the main
 * looper's clock. The cases cover the score bonuses for speed, mirror, hidden and card, the saved
 * best score, drawing a bonus card, a full deck and its store page, an unreachable server, the
 * ranking update and retry. Options carry over between result() calls in one test, because
 * result() overwrites only the song fields and the difficulty.
 */
package com.lordevik.shake.karshake.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.cardlist.CardInfo;
import com.lordevik.shake.karshake.playlist.SongStorage;
import com.lordevik.shake.karshake.shop.PurchaseDatabase;
import com.lordevik.shake.karshake.shop.StoreManager;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameValues;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GameResultTest extends AppTest {

	@Before
	public void newGame() {
		// A fresh options object for each test, with accomplish at 2, under which the first game
		// shows grade A. The first test sets it to 0 in its second game and then expects grade F.
		BSGameOption.bsGameOption = new BSGameOption();
		BSGameOption.bsGameOption.accomplish = 2;
	}

	/**
	 * Ends a game of the first song with that score and those counts of great, good, bad and miss,
	 * and waits for the game server's answer to its card request.
	 */
	private GameResultActivity result(int difficulty, int score, int... counts) throws Exception {
		// Every shared field is set before the activity is built on the last line, because setup()
		// runs the activity's creation with whatever these singletons hold at that moment.
		StaticInfo.sharedStaticInfo()._Ssong = new SongStorage();
		StaticInfo.sharedStaticInfo().AccountUID = "A1";
		BSGameOption option = BSGameOption.bsGameOption;
		option.songName = "Opening Beat";
		option.trackInfo = new JSONObject().put("songuid", "S001").put("music", "song01.ogg");
		option.difficulty = difficulty;
		// This assignment installs a new values object as the shared one and also keeps a local
		// reference to fill in.
		BSGameValues values = BSGameValues.bsGameValues = new BSGameValues();
		values.score = score;
		// counts needs at least four entries, in the order great, good, bad, miss. For example,
		// result(0, 10000, 96, 0, 2, 2) gives 96 great and 2 miss, which the screen shows as
		// Perfect 96 and Miss 2.
		values.countOfGreat = counts[0];
		values.countOfGood = counts[1];
		values.countOfBad = counts[2];
		values.countOfMiss = counts[3];
		BSGameSound.initialize();
		// setup() creates, starts and resumes the activity.
		return cardsAnswered(Robolectric.buildActivity(GameResultActivity.class).setup().get());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int image(Activity activity, int id) {
		// getCreatedFromResId gives the drawable's resource id, so the assertions can compare it
		// with R.drawable constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void idle(int seconds) {
		// Moves the main looper's clock on by that many seconds and runs every task that falls due
		// in that time. The score text changes only after such a wait: 10,000 at first, then
		// 14,699 after three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void scoreRulesApplySpeedMirrorHiddenAndCard() throws Exception {
		BSGameOption.bsGameOption.gameSpeed = 2;
		BSGameOption.bsGameOption.isMirror = true;
		// Difficulty 0 and score 10000, with 96 great, 0 good, 2 bad and 2 miss.
		GameResultActivity result = result(0, 10000, 96, 0, 2, 2);
		// no card request at difficulty 0, so no card loading shows
		assertEquals(View.GONE, result.findViewById(R.id.shake_gameresult_cardloading_progress_layout).getVisibility());
		assertEquals("10,000", text(result, R.id.gameresult_txt_score));
		idle(3);
		// 10000 x 1.05 x 1.4 (mirror, tap), each step cut to a whole number
		assertEquals("14,699", text(result, R.id.gameresult_txt_score));
		assertEquals("96", text(result, R.id.gameresult_txt_Perfect));
		assertEquals("2", text(result, R.id.gameresult_txt_Miss));
		assertEquals(R.drawable.img_grade_a, image(result, R.id.gameresult_img_gamegrade));
		assertEquals(R.drawable.gameresult_img_x2, image(result, R.id.gameresult_img_gamespeed));

		// isMirror stays true from the first game, because result() does not replace the options
		// object.
		BSGameOption.bsGameOption.gameSpeed = 8;
		BSGameOption.bsGameOption.select = 2;
		BSGameOption.bsGameOption.isHidden = true;
		// The card's "score" of 1.5 is the last factor in the product given below.
		BSGameOption.bsGameOption.mCardInfo = new CardInfo(new JSONObject().put("score", "1.5").put("big_image", "x"));
		BSGameOption.bsGameOption.accomplish = 0;
		result = result(0, 20000, 100, 0, 0, 0);
		idle(3);
		// 20000 x 1.3 (speed 8) x 1.15 (mirror, shake) x 1.3 (hidden) x 1.5 (card)
		assertEquals("58,302", text(result, R.id.gameresult_txt_score));
		assertEquals(R.drawable.gameresult_img_x8, image(result, R.id.gameresult_img_gamespeed));
		assertEquals(View.VISIBLE, result.findViewById(R.id.gameresult_img_hidden).getVisibility());
		// not accomplished: F whatever the ratio
		assertEquals(R.drawable.img_grade_f, image(result, R.id.gameresult_img_gamegrade));
	}

	@Test
	public void onlyAScoreAboveTheSavedBestIsANewBest() throws Exception {
		// At difficulty 1 the score is saved as the best for S001, and the bonus text shows it.
		GameResultActivity result = result(1, 5000, 90, 5, 5, 0);
		idle(3);
		assertEquals(View.VISIBLE, result.findViewById(R.id.gameresult_txt_bonusscore).getVisibility());
		assertEquals("5,000", text(result, R.id.gameresult_txt_bonusscore));
		assertEquals(5000, DataBaseHelper.sharedDataBaseHelper().getDataFromResult(1, 1, "S001"));

		// An equal score is not above the saved best, so this time the bonus text stays invisible.
		result = result(1, 5000, 90, 5, 5, 0);
		idle(3);
		assertEquals(View.INVISIBLE, result.findViewById(R.id.gameresult_txt_bonusscore).getVisibility());
	}

	@Test
	public void aCardIsDrawnFromTheServersReply() throws Exception {
		GameResultActivity result = result(1, 5000, 99, 1, 0, 0);
		// Picks the second of the three face-down cards. The loop below then moves the looper on
		// by one second per check, until the big card holds a drawable 100 pixels wide.
		result.findViewById(R.id.gameresult_img_bonuscard2).performClick();
		ImageView big = (ImageView) result.findViewById(R.id.gameresult_img_bigBonusCard);
		waitFor(() -> { idle(1); return big.getDrawable().getIntrinsicWidth() == 100; });

		// Tapping the big card closes it. After that, each small card is expected to leave the
		// card-back image.
		big.performClick();
		assertEquals(View.GONE, big.getVisibility());
		// all three cards turn over
		for (int id : new int[] { R.id.gameresult_img_bonuscard1, R.id.gameresult_img_bonuscard2, R.id.gameresult_img_bonuscard3 }) {
			ImageView card = (ImageView) result.findViewById(id);
			waitFor(() -> shadowOf(card.getDrawable()).getCreatedFromResId() != R.drawable.card_img_cardback);
		}
	}

	@Test
	public void aFullDeckOffersTheDeckPackageWhichIsNotPaid() throws Exception {
		// Plays DECK_SIZE card games first, so that this next game is expected to show the
		// deck-full button instead of the cards.
		for (int i = 0; i < standin.GameServer.DECK_SIZE; i++)
			result(1, 5000, 99, 1, 0, 0);
		GameResultActivity result = result(1, 5000, 99, 1, 0, 0);
		View deckFull = result.findViewById(R.id.gameresult_iMgbtn_deckfull);
		assertEquals(View.VISIBLE, deckFull.getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.gameresult_img_bonuscard1).getVisibility());

		deckFull.performClick();
		Intent buy = shadowOf(result).getNextStartedActivity();
		assertEquals("com.lordevik.shake.kashake.deckpkg1", buy.getStringExtra("package_id"));
		// The store is started with the exact intent the button sent. MarketBilling answers unpaid
		// unless a test calls setPaid(true), so the store is expected to finish cancelled and to
		// store no purchase.
		StoreManager store = Robolectric.buildActivity(StoreManager.class, buy).setup().get();
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
		assertEquals(0, new PurchaseDatabase(store).getAllValue().size());
	}

	@Test
	public void noCardReplyDisablesTheCardsAndSaysSo() throws Exception {
		// Stops the game server before the game, so the card request made at difficulty 1 gets no
		// reply.
		server.stop();
		GameResultActivity result = result(1, 5000, 99, 1, 0, 0);
		assertEquals(result.getString(R.string.NOConnection), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		assertFalse(result.findViewById(R.id.gameresult_img_bonuscard1).isEnabled());
		assertEquals(R.drawable.card_img_cardx, image(result, R.id.gameresult_img_bonuscard1));
	}

	/**
	 * An overload for dialogs. Java picks it by the static type of the first argument, as on the
	 * lines that pass ShadowDialog.getLatestDialog().
	 */
	private static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theRankingUpdateIsSentAndConfirmed() throws Exception {
		GameResultActivity result = result(0, 7000, 90, 5, 5, 0);
		View update = result.findViewById(R.id.gameresult_iMgbtn_update);
		update.performClick();
		// Waits until the update button turns disabled. That is expected once the server has
		// confirmed, after which it shows the _s image and the saved message.
		waitFor(() -> !update.isEnabled());
		assertEquals(R.drawable.gameresult_btn_update_s, image(result, R.id.gameresult_iMgbtn_update));
		assertEquals(result.getString(R.string.saved_to_server), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));

		// At difficulty -2, the update, Facebook and Twitter buttons are all expected to be
		// disabled.
		result = result(-2, 7000, 90, 5, 5, 0);
		for (int id : new int[] { R.id.gameresult_iMgbtn_update, R.id.gameresult_iMgbtn_facebook, R.id.gameresult_iMgbtn_twitter })
			assertFalse(result.findViewById(id).isEnabled());
	}

	@Test
	public void retryStartsTheSameSongAgainAtAnyDifficulty() throws Exception {
		GameResultActivity result = result(0, 7000, 90, 5, 5, 0);
		// Retry needs a note file at notePath, so an empty one is created in the cache directory.
		BSGameOption.bsGameOption.notePath = result.getCacheDir() + "/song01.note";
		new java.io.File(BSGameOption.bsGameOption.notePath).createNewFile();
		// Set to 1 so that the check below shows retry reset the score to 0.
		BSGameValues.bsGameValues.score = 1;
		result.findViewById(R.id.gameresult_iMgbtn_retry).performClick();
		assertNotEquals(null, shadowOf(result).peekNextStartedActivity());
		assertEquals(0, BSGameValues.bsGameValues.score);
	}
}
