/*
 * Runs one game on a view that fills the display. A fresh note control over the chart loaded
 * earlier becomes the only control the game UI draws. Each tap in mode 1, or each shake in mode 2,
 * judges a note at the current music time. The accelerometer is read only while the activity is
 * resumed in shake mode.
 */
package com.lordevik.shake.karshake.play;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.simpleengine.BSGameNoteControl;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameTab;
import com.lordevik.shake.simpleengine.BSGameUI;
import com.lordevik.shake.simpleengine.BSGameView;

/**
 * Shows the game. While the song plays, a touch (tap mode) or a shake (shake mode) plays a note.
 */
public class GameActivity extends Activity implements SensorEventListener {

	private BSGameView mGameView;
	private BSGameNoteControl mNotes;
	private SensorManager mSensorManager;
	/** Whether the last accelerometer reading was a shake, so that one shake plays one note. */
	private boolean mShaking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.context = this;
		// this game's notes, in place of the last game's
		mNotes = new BSGameNoteControl(this, BSGameTab.bsGameTab);
		// Clearing first drops the last game's control, so only this chart's notes are drawn and
		// judged.
		BSGameUI.mGameControls.clear();
		BSGameUI.mGameControls.add(mNotes);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		mGameView = new BSGameView(this, new BSGameUI(), size.x, size.y);
		setContentView(mGameView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		mGameView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sensor is registered only in shake mode and is unregistered in onPause, so readings
		// stop while the screen is not shown.
		if (BSGameOption.bsGameOption.select == 2)
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		mGameView.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && BSGameOption.bsGameOption.select == 1)
			play();
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] a = event.values;
		// A shake is a reading whose force passes twice gravity, about 19.6 m/s²; a phone at rest
		// reads about 9.8 and does not count.
		boolean shaking = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]) > 2 * SensorManager.GRAVITY_EARTH;
		if (shaking && !mShaking)
			play();
		mShaking = shaking;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void play() {
		// A touch or shake does nothing unless the status is Play, so it has no effect before the
		// song starts or after it stops.
		if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play)
			mNotes.play(BSGameSound.mCurrentMusicTime);
	}
}
