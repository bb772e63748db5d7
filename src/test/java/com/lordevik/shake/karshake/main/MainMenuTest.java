/*
 * Tests main-menu navigation, the ranking and the mode switch. saveBest stores a result through
 * DataBaseHelper.setDataFromResult after filling the shared BSGameValues and BSGameOption, since
 * that call reads the game from them; row reads one column from the map behind a list row. Scores
 * are shown with thousands separators, so 1900 appears as 1,900.
 */
package com.lordevik.shake.karshake.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.about.About;
import com.lordevik.shake.karshake.account.AccountList;
import com.lordevik.shake.karshake.cardlist.CardMenu;
import com.lordevik.shake.karshake.playlist.PlayList;
import com.lordevik.shake.karshake.rank.Ranklist;
import com.lordevik.shake.karshake.shop.Shop;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.utils.PreferenceManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class MainMenuTest extends AppTest {

	@Test
	public void eachButtonOpensItsScreenAndBackReturns() throws Exception {
		MainActivity activity = startMain();
		int[] buttons = { R.id.btn_Play, R.id.btn_Card, R.id.btn_Account, R.id.btn_Kara, R.id.btn_Rank, R.id.btn_Shop };
		Class<?>[] screens = { PlayList.class, CardMenu.class, AccountList.class, About.class, Ranklist.class, Shop.class };
		// Events are expected one per button in click order, so after the clear, index i of the
		// list matches button i.
		String[] events = { "Main#PlayList", "Main#Card", "Main#Account", "Main#About", "Main#Rank", "Main#Shop" };
		FlurryAgent.events.clear();
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertTrue(screens[i].isInstance(activity.visibleFragment()));
			assertEquals(events[i], FlurryAgent.events.get(i));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.topArea).getVisibility());
			// the wheel shows only for the play list and the ranking
			assertEquals(i == 0 || i == 4 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.layoutTabWheel).getVisibility());
			assertTrue(activity.mainBack.btnBack.isEnabled());
			// Even-numbered buttons go back through the on-screen back button and odd ones through
			// the system back, so both paths are covered across the six screens.
			if (i % 2 == 0)
				activity.mainBack.btnBack.performClick();
			else
				activity.onBackPressed();
			assertTrue(activity.visibleFragment() instanceof MainView);
			assertEquals(View.GONE, activity.findViewById(R.id.topArea).getVisibility());
		}
		assertTrue(activity.tracker.events.contains("Clicks/Button/Clicked/77"));

		// Back pressed on the menu itself finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private static void saveBest(int select, int difficulty, String songuid, int score) throws Exception {
		BSGameValues.bsGameValues.score = score;
		BSGameOption.bsGameOption.select = select;
		BSGameOption.bsGameOption.difficulty = difficulty;
		// The track info carries only the song id.
		BSGameOption.bsGameOption.trackInfo = new JSONObject().put("songuid", songuid);
		DataBaseHelper.sharedDataBaseHelper().setDataFromResult(BSGameValues.bsGameValues, BSGameOption.bsGameOption);
	}

	private static String row(ListView list, int position, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key).toString();
	}

	@Test
	public void theRankingListsTheModesSavedBestScoresHighestFirst() throws Exception {
		// Two mode-1 bests and one mode-2 best; the ranking starts in mode 1, so it shows two
		// rows, S004's 1900 before S001's 300.
		saveBest(1, 1, "S001", 300);
		saveBest(1, 2, "S004", 1900);
		saveBest(2, 2, "S002", 500);
		MainActivity activity = startMain();
		activity.findViewById(R.id.btn_Rank).performClick();
		ListView ranks = (ListView) activity.visibleFragment().getView();
		assertEquals(2, ranks.getCount());
		assertEquals("Shake It Up", row(ranks, 0, "title"));
		assertEquals("1,900", row(ranks, 0, "score"));
		assertEquals("Opening Beat", row(ranks, 1, "title"));

		// The shake button switches to mode 2, where only S002's 500 is saved, and the same list
		// refreshes to that one row.
		activity.mainBack.btnShake.performClick();
		assertEquals(1, ranks.getCount());
		assertEquals("Night Drive", row(ranks, 0, "title"));
		// The test waits for the saved mode, since it may be stored after the click returns.
		waitFor(() -> PreferenceManager.sharedPreferenceManager().getGameModePreference() == 2);
	}

	@Test
	public void modeSwitchReachesThePlayListAndIsSaved() throws Exception {
		// A mode-2 best for S001; the play list opens in mode 1, so its first row shows 0 until
		// the switch.
		saveBest(2, 1, "S001", 1234);

		MainActivity activity = startMain();
		activity.findViewById(R.id.btn_Play).performClick();
		ListView songs = (ListView) activity.visibleFragment().getView();
		assertEquals("0", row(songs, 0, "best"));

		activity.mainBack.btnShake.performClick();
		assertEquals("1,234", row(songs, 0, "best"));
		// The active mode's button is disabled and its wheel shown, while the other wheel is
		// hidden.
		assertFalse(activity.mainBack.btnShake.isEnabled());
		assertTrue(activity.mainBack.btnTap.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wheel_shake).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.wheel_tap).getVisibility());
		waitFor(() -> PreferenceManager.sharedPreferenceManager().getGameModePreference() == 2);

		// A fresh start reads the saved mode, so mode 2 stays selected.
		MainActivity restarted = startMain();
		assertFalse(restarted.mainBack.btnShake.isEnabled());
		assertTrue(restarted.mainBack.btnTap.isEnabled());
	}
}
