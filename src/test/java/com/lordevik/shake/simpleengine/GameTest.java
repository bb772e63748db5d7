/*
 * Tests that drive whole games. They go from the main screen's play list through loading to the
 * game, then call the renderer's frames by hand with a GL10 proxy that records the colour of each
 * rectangle drawn. frameAt sets the song clock to a chosen second before a frame, so that touches
 * and accelerometer readings fall at known times near the notes. end() draws frames until the
 * results screen opens and then reads its counts. The last tests build little-endian chart bytes
 * and check what BSGameTab.loadFile reads from them, and what it refuses.
 */
package com.lordevik.shake.simpleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.main.MainActivity;
import com.lordevik.shake.karshake.play.GameActivity;
import com.lordevik.shake.karshake.play.GameResultActivity;
import com.lordevik.shake.karshake.play.LoadingActivity;
import com.lordevik.shake.karshake.playlist.PlayList;
import com.lordevik.shake.simpleengine.BSGameOption.GameStatus;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.utils.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class GameTest extends AppTest {

	/** The colour of each rectangle that the frames drew, recorded by a GL10 that draws nothing. */
	private static final List<float[]> drawn = new ArrayList<float[]>();
	/**
	 * The colour last set by glColor4f. Each draw appends this same array to drawn, so entries are
	 * compared by content, never by identity.
	 */
	private static float[] colour;
	/**
	 * Only glColor4f and glDrawArrays are recorded, and only the red, green and blue arguments are
	 * kept. Other GL calls are not recorded.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glColor4f"))
					colour = new float[] { (float) args[0], (float) args[1], (float) args[2] };
				else if (method.getName().equals("glDrawArrays"))
					drawn.add(colour);
				return null;
			});

	private static int drawn(float[] what) {
		// Counts the recorded draws whose red, green and blue equal what. Arrays.equals matches
		// them by value.
		return (int) drawn.stream().filter(c -> Arrays.equals(c, what)).count();
	}

	/** Taps the song at that place of the play list and starts its game. */
	private static GameActivity tapSong(MainActivity main, int position) throws Exception {
		main.findViewById(R.id.btn_Play).performClick();
		ListView songs = (ListView) main.visibleFragment().getView();
		// populateItems makes the list create its child views, so that getChildAt(position) is not
		// null.
		shadowOf(songs).populateItems();
		songs.performItemClick(songs.getChildAt(position), position, position);
		// The tap opens LoadingActivity, which in turn opens GameActivity. next() follows each
		// started activity in turn.
		return next(next(main, LoadingActivity.class), GameActivity.class);
	}

	/** Draws the countdown as the GL thread would, then the frame that starts the song. */
	private static BSGameRenderer start(GameActivity game) {
		BSGameRenderer renderer = ((BSGameView) shadowOf(game).getContentView()).mRenderer;
		// The surface is set up once, at 480 by 800, before any frame is drawn. touch() then
		// presses the centre of this surface, at 240, 400.
		renderer.onSurfaceChanged(GL, 480, 800);
		// 121 frames, counting from 120 down to 0. At frame 120, (120 + 39) / 40 = 3 countdown
		// rectangles are expected, and at frame 1, (1 + 39) / 40 = 1. After the last frame the
		// status is expected to be Play.
		for (int frame = 120; frame >= 0; frame--) {
			drawn.clear();
			renderer.onDrawFrame(GL);
			if (frame == 120 || frame == 1)
				assertEquals((frame + 39) / 40, drawn(dGLRenderer.COUNTDOWN));
		}
		assertEquals(GameStatus.Play, BSGameOption.bsGameOption.status);
		return renderer;
	}

	/** Draws a frame at that second of the song. */
	private static void frameAt(BSGameRenderer renderer, double second) {
		// Moves the song's start time back by that many milliseconds. For example, second 0.5 puts
		// mUTCTime 500 ms before now.
		BSGameSound.bsGameSound.mUTCTime = System.currentTimeMillis() - Math.round(second * 1000);
		drawn.clear();
		renderer.onDrawFrame(GL);
	}

	/** Draws frames until the game opens the results screen, then ten more, which open no other; the screen gets its cards' answer. */
	private static GameResultActivity end(GameActivity game, BSGameRenderer renderer) throws Exception {
		// Real time passes here: there are at most 1000 frames, with 5 ms sleeps, and the loop
		// stops as soon as an activity is started. The ten extra frames let the null check below
		// show that no second activity was started.
		for (int frame = 0; frame < 1000 && shadowOf(game).peekNextStartedActivity() == null; frame++) {
			renderer.onDrawFrame(GL);
			Thread.sleep(5);
		}
		for (int frame = 0; frame < 10; frame++)
			renderer.onDrawFrame(GL);
		assertEquals(GameStatus.End, BSGameOption.bsGameOption.status);
		GameResultActivity result = cardsAnswered(next(game, GameResultActivity.class));
		assertNull(shadowOf(game).peekNextStartedActivity());
		return result;
	}

	private static GameResultActivity play(GameActivity game) throws Exception {
		return end(game, start(game));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void touch(Activity game) {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
	}

	/** Great, good, bad and miss, as the results screen shows them. */
	private static String counts(GameResultActivity result) {
		// Great, good, bad and miss are shown in the Perfect, Great, Good and Miss views, in that
		// order.
		return text(result, R.id.gameresult_txt_Perfect) + " " + text(result, R.id.gameresult_txt_Great) + " "
				+ text(result, R.id.gameresult_txt_Good) + " " + text(result, R.id.gameresult_txt_Miss);
	}

	@Test
	public void aTappedSongIsPlayedToItsResultsRetriedAndLeft() throws Exception {
		MainActivity main = startMain();
		GameActivity game = tapSong(main, 1);
		assertEquals("Night Drive", BSGameOption.bsGameOption.songName);
		// The song at place 1 lasts 4 seconds. play() can then run it to the end within end()'s
		// limit of about five seconds.
		assertEquals(4f, BSGameSound.duration, 0.01f);
		GameResultActivity result = play(game);
		assertEquals("Night Drive", text(result, R.id.gameresult_txt_songname));

		result.findViewById(R.id.gameresult_iMgbtn_retry).performClick();
		LoadingActivity retry = next(result, LoadingActivity.class);
		// Retry goes through loading again, marked with the extra "ResultActivity" set to "Retry".
		assertEquals("Retry", retry.getIntent().getStringExtra("ResultActivity"));
		result = play(next(retry, GameActivity.class));

		// The play-list button closes the results and sets the status to PlayList. The main screen
		// then shows the PlayList fragment.
		result.findViewById(R.id.gameresult_iMgbtn_playlist).performClick();
		assertTrue(result.isFinishing());
		assertEquals(GameStatus.PlayList, BSGameOption.bsGameOption.status);
		assertTrue(main.visibleFragment() instanceof PlayList);
	}

	// The first song's notes are at 1.0, 1.3, 2.0, 2.3 s and on; a 4 s song ends from its first second.
	@Test
	public void inTapModeATouchAtANoteCountsItAndANoteLeftAloneIsMissed() throws Exception {
		// The game is expected to start from the beginning despite this value; at 0.5 s, 4 notes
		// are drawn.
		BSGameSound.mCurrentMusicTime = 2.5f; // where the last game's song ended
		GameActivity game = tapSong(startMain(), 0);
		BSGameRenderer renderer = start(game);
		frameAt(renderer, 0.5);
		assertEquals(4, drawn(dGLRenderer.NOTE));
		assertEquals(1, drawn(dGLRenderer.LIFE));
		// One touch comes before the 0.95 s frame, near the 1.0 s note. The next comes before the
		// 1.7 s frame, after the 1.3 s note has passed untouched. The expected result is one great
		// and one miss, with combo 1 and score 100.
		touch(game);
		frameAt(renderer, 0.95);
		touch(game);
		frameAt(renderer, 1.7);
		assertEquals(4, drawn(dGLRenderer.NOTE));

		GameResultActivity result = end(game, renderer);
		assertEquals("1 0 0 1", counts(result));
		assertEquals("1", text(result, R.id.gameresult_txt_Maxcombo));
		assertEquals(90, BSGameValues.bsGameValues.life);
		assertEquals("100", text(result, R.id.gameresult_txt_score));
	}

	@Test
	public void inShakeModeAShakeAtANoteCountsItOnce() throws Exception {
		// Game mode 2 is shake mode. The shadow sensor manager gets an accelerometer, so that the
		// game has one to listen to.
		PreferenceManager.sharedPreferenceManager().setGameModePreference(2);
		SensorManager sensors = (SensorManager) Application.context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		GameActivity game = tapSong(startMain(), 0);
		BSGameRenderer renderer = start(game);
		// one shake: at rest, two readings of a hard swing, at rest again
		float[][] shake = { { 0, 9.8f, 0 }, { 25, 9.8f, 5 }, { 30, 9.8f, 0 }, { 0, 9.8f, 0 } };

		// The first shake comes at 1.15 s, 0.15 s after the 1.0 s note. The second comes at 1.55
		// s, 0.25 s after the 1.3 s note. One good and one bad are expected, with combo 2 and
		// score 60.
		frameAt(renderer, 1.15);
		for (float[] reading : shake)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
		touch(game); // counts nothing in shake mode
		frameAt(renderer, 1.55);
		for (float[] reading : shake)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());

		GameResultActivity result = end(game, renderer);
		assertEquals("0 1 1 0", counts(result));
		assertEquals("2", text(result, R.id.gameresult_txt_Maxcombo));
		assertEquals("60", text(result, R.id.gameresult_txt_score));
	}

	@Test
	public void aChartThatDoesNotLoadShowsTheNoConnectionDialog() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.btn_Play).performClick();
		// The server is stopped after the play list is shown but before a song is tapped. Only the
		// chart download is then without a reply.
		server.stop();
		ListView songs = (ListView) main.visibleFragment().getView();
		shadowOf(songs).populateItems();
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		Activity loading = next(main, LoadingActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(loading.getString(R.string.NOConnection), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		// After the no-connection dialog, the loading screen is expected to start no game.
		assertNull(shadowOf(loading).peekNextStartedActivity());
	}

	@Test
	public void pausingTheGamePausesTheSongAndResumingRerunsTheCountdown() throws Exception {
		// Sets up a game directly, without the main screen: its music, the Ready status and a
		// one-note chart in the shared BSGameTab.
		BSGameOption.bsGameOption.trackInfo = new JSONObject().put("music", "song01.ogg");
		BSGameOption.bsGameOption.status = GameStatus.Ready;
		BSGameSound.initialize();
		load(BSGameTab.bsGameTab = new BSGameTab(), chart("BOOMSHAKE", 1, 1000));
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		BSGameRenderer renderer = ((BSGameView) shadowOf(game.get()).getContentView()).mRenderer;
		// 121 frames run the countdown through, after which the music is expected to be playing.
		for (int frame = 0; frame <= 120; frame++)
			renderer.onDrawFrame(GL);
		assertTrue(BSGameSound.bsGameSound.mplayGameBGM.isPlaying());

		game.pause();
		assertFalse(BSGameSound.bsGameSound.mplayGameBGM.isPlaying());
		// A frame drawn while paused leaves the countdown counter at 0. Resuming sets it back to
		// 120, and the next frame counts it down to 119.
		renderer.onDrawFrame(GL);
		assertEquals(0, renderer.mGameUI.frame);
		game.resume();
		assertEquals(120, renderer.mGameUI.frame);
		renderer.onDrawFrame(GL);
		assertEquals(119, renderer.mGameUI.frame);
	}

	private static byte[] chart(String identifier, int notes, int length) {
		// The chart is written little-endian into a 1000-byte buffer. The header is the identifier
		// with a NUL byte, three ints, the float total time, the note count and one more int: 10 +
		// 24 = 34 bytes for "BOOMSHAKE".
		ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
		b.put((identifier + "\0").getBytes());
		b.putInt(1).putInt(1).putInt(1).putFloat(9.5f).putInt(notes).putInt(2);
		for (int i = 0; i < notes; i++) {
			// Each note takes 64 bytes: 16 for its own start, end and count of 2, then two 16-byte
			// entries. Note i starts at 1.5 + i, with entries at 1.5 + i and 1.75 + i, each
			// lasting 0.25.
			b.putInt(1).putFloat(1.5f + i).putFloat(2f + i).putInt(2);
			b.putInt(1).putFloat(1.5f + i).putFloat(1.75f + i).putFloat(0.25f);
			b.putInt(2).putFloat(1.75f + i).putFloat(2f + i).putFloat(0.25f);
		}
		// Cuts the written bytes to length when length is shorter. This is how a chart that stops
		// part-way through is made.
		byte[] bytes = new byte[Math.min(length, b.position())];
		System.arraycopy(b.array(), 0, bytes, 0, bytes.length);
		return bytes;
	}

	private static boolean load(BSGameTab tab, byte[] bytes) {
		return tab.loadFile(new DataInputStream(new ByteArrayInputStream(bytes)));
	}

	@Test
	public void loadFileReadsALittleEndianChart() {
		BSGameTab tab = new BSGameTab();
		assertTrue(load(tab, chart("BOOMSHAKE", 3, 1000)));
		assertEquals(1, tab.noteMadeIn);
		assertEquals(9.5, tab.totalSec, 0);
		assertEquals(2, tab.difficulty);
		assertEquals(3, tab.note.size());
		// Note 2 starts at 1.5 + 2 = 3.5, and its second entry starts at 1.75 + 2 = 3.75.
		assertEquals(3.5, tab.note.get(2).startTime, 1e-6);
		assertEquals(2, tab.note.get(2).mNoteStat.size());
		assertEquals(3.75, tab.note.get(2).mNoteStat.get(1).startTime, 1e-6);
		assertEquals(0.25, tab.note.get(2).mNoteStat.get(1).duration, 1e-6);

		// A second load into the same tab is expected to hold only the new chart's single note,
		// not the three from before.
		assertTrue(load(tab, chart("BOOMSHAKE", 1, 1000)));
		assertEquals(1, tab.note.size());
	}

	@Test
	public void loadFileRefusesAnUnknownChartAndAShortOne() {
		BSGameTab tab = new BSGameTab();
		assertFalse(load(tab, chart("BOOMSHAKX", 3, 1000)));
		assertFalse(tab.loadFile(null));

		// the header (34 bytes) and one note (64 bytes), then half of the second
		assertFalse(load(tab, chart("BOOMSHAKE", 3, 34 + 64 + 30)));
	}
}
