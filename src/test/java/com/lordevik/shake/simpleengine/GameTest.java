package com.lordevik.shake.simpleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.main.MainActivity;
import com.lordevik.shake.karshake.play.GameActivity;
import com.lordevik.shake.karshake.play.GameResultActivity;
import com.lordevik.shake.karshake.play.LoadingActivity;
import com.lordevik.shake.karshake.playlist.PlayList;
import com.lordevik.shake.simpleengine.BSGameOption.GameStatus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GameTest extends AppTest {

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** Draws frames as the GL thread would, until the game opens the results screen. */
	private static GameResultActivity play(GameActivity game) throws Exception {
		BSGameRenderer renderer = ((BSGameView) shadowOf(game).getContentView()).mRenderer;
		for (int frame = 0; frame <= 120; frame++) // 120 countdown frames, then the song starts
			renderer.onDrawFrame(GL);
		assertEquals(GameStatus.Play, BSGameOption.bsGameOption.status);
		for (int frame = 0; frame < 1000 && shadowOf(game).peekNextStartedActivity() == null; frame++) {
			renderer.onDrawFrame(GL);
			Thread.sleep(5);
		}
		assertEquals(GameStatus.End, BSGameOption.bsGameOption.status);
		return next(game, GameResultActivity.class);
	}

	@Test
	public void aTappedSongIsPlayedToItsResultsRetriedAndLeft() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_Play).performClick();
		ListView songs = (ListView) main.visibleFragment().getView();
		shadowOf(songs).populateItems();
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		assertEquals("Night Drive", BSGameOption.bsGameOption.songName);

		GameActivity game = next(next(main, LoadingActivity.class), GameActivity.class);
		assertEquals(4f, BSGameSound.duration, 0.01f);
		GameResultActivity result = play(game);
		assertEquals("Night Drive", ((TextView) result.findViewById(R.id.gameresult_txt_songname)).getText().toString());

		result.findViewById(R.id.gameresult_iMgbtn_retry).performClick();
		LoadingActivity retry = next(result, LoadingActivity.class);
		assertEquals("Retry", retry.getIntent().getStringExtra("ResultActivity"));
		result = play(next(retry, GameActivity.class));

		result.findViewById(R.id.gameresult_iMgbtn_playlist).performClick();
		assertTrue(result.isFinishing());
		assertEquals(GameStatus.PlayList, BSGameOption.bsGameOption.status);
		assertTrue(main.visibleFragment() instanceof PlayList);
	}

	@Test
	public void aChartThatDoesNotLoadShowsTheNoConnectionDialog() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_Play).performClick();
		server.stop();
		ListView songs = (ListView) main.visibleFragment().getView();
		shadowOf(songs).populateItems();
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		Activity loading = next(main, LoadingActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(loading.getString(R.string.NOConnection), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertNull(shadowOf(loading).peekNextStartedActivity());
	}

	@Test
	public void pausingTheGamePausesTheSongAndResumingRerunsTheCountdown() throws Exception {
		BSGameOption.bsGameOption.trackInfo = new JSONObject().put("music", "song01.ogg");
		BSGameOption.bsGameOption.status = GameStatus.Ready;
		BSGameSound.initialize();
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		BSGameRenderer renderer = ((BSGameView) shadowOf(game.get()).getContentView()).mRenderer;
		for (int frame = 0; frame <= 120; frame++)
			renderer.onDrawFrame(GL);
		assertTrue(BSGameSound.bsGameSound.mplayGameBGM.isPlaying());

		game.pause();
		assertFalse(BSGameSound.bsGameSound.mplayGameBGM.isPlaying());
		renderer.onDrawFrame(GL);
		assertEquals(0, renderer.mGameUI.frame);
		game.resume();
		assertEquals(120, renderer.mGameUI.frame);
		renderer.onDrawFrame(GL);
		assertEquals(119, renderer.mGameUI.frame);
	}

	private static byte[] chart(String identifier, int notes, int length) {
		ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
		b.put((identifier + "\0").getBytes());
		b.putInt(1).putInt(1).putInt(1).putFloat(9.5f).putInt(notes).putInt(2);
		for (int i = 0; i < notes; i++) {
			b.putInt(1).putFloat(1.5f + i).putFloat(2f + i).putInt(2);
			b.putInt(1).putFloat(1.5f + i).putFloat(1.75f + i).putFloat(0.25f);
			b.putInt(2).putFloat(1.75f + i).putFloat(2f + i).putFloat(0.25f);
		}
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
		assertEquals(3.5, tab.note.get(2).startTime, 1e-6);
		assertEquals(2, tab.note.get(2).mNoteStat.size());
		assertEquals(3.75, tab.note.get(2).mNoteStat.get(1).startTime, 1e-6);
		assertEquals(0.25, tab.note.get(2).mNoteStat.get(1).duration, 1e-6);

		assertTrue(load(tab, chart("BOOMSHAKE", 1, 1000)));
		assertEquals(1, tab.note.size());
	}

	@Test
	public void loadFileRefusesAnUnknownChartAndKeepsTheNotesOfAShortOne() {
		BSGameTab tab = new BSGameTab();
		assertFalse(load(tab, chart("BOOMSHAKX", 3, 1000)));
		assertFalse(tab.loadFile(null));

		// the header (34 bytes) and one note (64 bytes), then half of the second
		assertTrue(load(tab, chart("BOOMSHAKE", 3, 34 + 64 + 30)));
		assertEquals(3, tab.totalCount);
		assertEquals(1, tab.note.size());
	}
}
