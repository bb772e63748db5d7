package com.lordevik.shake.karshake.play;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.simpleengine.BSGameUI;
import com.lordevik.shake.simpleengine.BSGameView;

/**
 * Shows the game.
 */
public class GameActivity extends Activity {

	private BSGameView mGameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.context = this;
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		mGameView = new BSGameView(this, new BSGameUI(), size.x, size.y);
		setContentView(mGameView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGameView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGameView.onResume();
	}
}
