package com.lordevik.shake.karshake.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	/** README's start command: the app starts to its main menu. */
	@Test
	public void startsToTheMainMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(activity.visibleFragment() instanceof MainView);
		assertEquals(View.GONE, activity.findViewById(R.id.topArea).getVisibility());
		for (int id : new int[] { R.id.btn_Play, R.id.btn_Card, R.id.btn_Account, R.id.btn_Kara, R.id.btn_Rank, R.id.btn_Shop })
			assertTrue(activity.findViewById(id).isShown());
	}
}
