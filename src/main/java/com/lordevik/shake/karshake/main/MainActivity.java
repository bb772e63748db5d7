/*
 * Hosts the app's screens as fragments in one content area under a top bar. pushView replaces the
 * shown screen, records it on the back stack and shows the bar; popView, also reached through the
 * Back key, undoes one push, and once the stack is empty it hides the bar and restarts the main
 * music.
 */
package com.lordevik.shake.karshake.main;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.mainback.MainBack;
import com.lordevik.shake.karshake.playlist.PlayList;
import com.lordevik.shake.karshake.rank.Ranklist;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.karshake.value.StaticValues;
import com.lordevik.shake.utils.AccountUtils;
import com.lordevik.shake.utils.BaseFragment;

/**
 * The launcher: the top bar (MainBack) above the content area, which starts with the main menu.
 * pushView shows a screen in the content area, popView goes back one.
 */
public class MainActivity extends Activity {

	public GoogleAnalyticsTracker tracker;
	public MainBack mainBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.context = this;
		setContentView(R.layout.main);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		StaticInfo.sharedStaticInfo()._height = size.y;
		tracker = GoogleAnalyticsTracker.getInstance();

		AccountUtils.sharedAccountUtils().appFirstResponder();
		AccountUtils.sharedAccountUtils().refreshAccount();
		AccountUtils.sharedAccountUtils().uploadRemainPurchases();

		mainBack = new MainBack();
		MainView mainView = new MainView();
		mainView.isFirst = true;
		// The first screen is added without addToBackStack, so the back stack counts only pushed
		// screens and a count of 0 means the main menu is shown.
		getFragmentManager().beginTransaction().add(R.id.topArea, mainBack)
				.add(R.id.contentArea, mainView).commit();
		findViewById(R.id.topArea).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (visibleFragment() instanceof MainView)
			StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.MAIN_BGM);
	}

	public BaseFragment visibleFragment() {
		return (BaseFragment) getFragmentManager().findFragmentById(R.id.contentArea);
	}

	public void pushView(BaseFragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.contentArea, fragment)
				.addToBackStack(null).commit();
		// Runs the replace now, so the content area already holds the new screen when
		// visibleFragment is next called.
		getFragmentManager().executePendingTransactions();
		findViewById(R.id.topArea).setVisibility(View.VISIBLE);
		mainBack.btnBack.setEnabled(true);
		// The bar's layout flag is false for the song list and the rank list and true for any
		// other screen.
		mainBack.onLayoutChanged(!(fragment instanceof PlayList || fragment instanceof Ranklist));
	}

	public void popView() {
		getFragmentManager().popBackStackImmediate();
		// An empty stack means the main menu is back, so the bar hides and its music plays.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			findViewById(R.id.topArea).setVisibility(View.GONE);
			StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.MAIN_BGM);
		}
	}

	@Override
	public void onBackPressed() {
		// With pushed screens, Back goes back one screen; on the main menu it does the default and
		// finishes the activity.
		if (getFragmentManager().getBackStackEntryCount() > 0)
			popView();
		else
			super.onBackPressed();
	}
}
