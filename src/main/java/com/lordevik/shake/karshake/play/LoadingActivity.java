/*
 * Prepares a game off the main thread and hands the outcome back to it. A fresh chart is built
 * from the selected song's options, and its file is fetched and parsed. On the main thread the
 * game then starts, or a no-connection dialog closes this screen. A retry skips the music step.
 */
package com.lordevik.shake.karshake.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameOption.GameStatus;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameTab;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.utils.CustomDialog;
import com.lordevik.shake.utils.DownloadUtils;

import java.io.DataInputStream;
import java.io.FileNotFoundException;

/**
 * Downloads and reads the selected song's chart, prepares its music, then starts the game. A retry
 * ("ResultActivity" = "Retry") keeps the music that GameResultActivity prepared.
 */
public class LoadingActivity extends Activity {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.context = this;
		setContentView(new ProgressBar(this));
		// A missing or different extra counts as a first play.
		final boolean retry = "Retry".equals(getIntent().getStringExtra("ResultActivity"));

		new Thread() {
			@Override
			public void run() {
				BSGameOption option = BSGameOption.bsGameOption;
				// kept for the game it starts; a retry loads it afresh, with every note unplayed
				BSGameTab tab = BSGameTab.bsGameTab = new BSGameTab();
				tab.strNotelink = getString(R.string.server_url) + option.trackInfo.optString("note");
				tab.saveFile(option.notePath);
				boolean loaded;
				try {
					// A missing file counts as a failed load, just like a chart that does not
					// parse.
					loaded = tab.loadFile(new DataInputStream(new DownloadUtils(LoadingActivity.this).LoadData(option.notePath)));
				} catch (FileNotFoundException e) {
					loaded = false;
				}
				// Music is prepared only for a first play whose chart loaded.
				if (loaded && !retry)
					BSGameSound.initialize();
				final boolean start = loaded;
				// Results are posted to the main looper, since starting an activity and showing a
				// dialog have to happen on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (start)
							startGame(retry);
						else
							showNoConnection();
					}
				});
			}
		}.start();
	}

	private void startGame(boolean retry) {
		BSGameValues.bsGameValues.init();
		// Values are reset and the status is set before GameActivity starts, because its play step
		// reads the status.
		BSGameOption.bsGameOption.status = retry ? GameStatus.Retry : GameStatus.Ready;
		startActivity(new Intent(this, GameActivity.class));
		finish();
	}

	private void showNoConnection() {
		CustomDialog dialog = new CustomDialog(this, 1, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.setTextDialogMessage(getString(R.string.NOConnection));
		dialog.show();
	}
}
