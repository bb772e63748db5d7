/*
 * Tests the main menu's start state and its music. The second test reads StaticValues' private
 * main_bgm player by reflection and checks that it stops when the shop opens and plays again after
 * popView, and that the intro animation on main_ani_01 is set at first start but gone after
 * returning.
 */
package com.lordevik.shake.karshake.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.value.StaticValues;

import java.lang.reflect.Field;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	/** README's start command: the app starts to its main menu. */
	@Test
	public void startsToTheMainMenu() throws Exception {
		MainActivity activity = startMain();

		assertTrue(activity.visibleFragment() instanceof MainView);
		// The top bar stays hidden while the menu itself is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.topArea).getVisibility());
		for (int id : new int[] { R.id.btn_Play, R.id.btn_Card, R.id.btn_Account, R.id.btn_Kara, R.id.btn_Rank, R.id.btn_Shop })
			assertTrue(activity.findViewById(id).isShown());
	}

	@Test
	public void theMenuPlaysItsMusicAndItsIntroOnce() throws Exception {
		MainActivity activity = startMain();
		Field bgm = StaticValues.class.getDeclaredField("main_bgm");
		bgm.setAccessible(true);
		MediaPlayer music = (MediaPlayer) bgm.get(StaticValues.sharedStaticValues());
		assertTrue(music.isPlaying());
		assertNotNull(activity.findViewById(R.id.main_ani_01).getAnimation());

		activity.findViewById(R.id.btn_Shop).performClick();
		assertFalse(music.isPlaying());
		activity.popView();
		assertTrue(music.isPlaying());
		// Coming back to the menu does not replay the intro animation.
		assertNull(activity.findViewById(R.id.main_ani_01).getAnimation());
	}
}
