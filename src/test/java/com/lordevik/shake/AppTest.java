package com.lordevik.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.main.MainActivity;
import com.lordevik.shake.karshake.play.GameResultActivity;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.karshake.value.StaticValues;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.utils.AccountUtils;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.GameServer;

/**
 * Runs each test in a fresh app: the singletons of an earlier test are dropped, the host's media
 * stand-in gives every sound 4 seconds, and the game-server stand-in runs on the ports of the
 * app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected GameServer server;

	@Before
	public void startApp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		StaticInfo.dealloc();
		StaticValues.dealloc();
		AccountUtils.dealloc();
		for (String singleton : new String[] { "karshake.value.DataBaseHelper.dataBaseHelper",
				"karshake.playlist.SongMessager.songMessager" }) {
			int dot = singleton.lastIndexOf('.');
			Field field = Class.forName("com.lordevik.shake." + singleton.substring(0, dot))
					.getDeclaredField(singleton.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
		server = new GameServer(port(R.string.server_url), port(R.string.twitter_rest_url)).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static int port(int setting) {
		return URI.create(Application.context.getString(setting)).getPort();
	}

	/** Runs the main looper until done holds, for at most five seconds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the app afresh to its main menu and waits until the account it loads at start is in. */
	protected static MainActivity startMain() throws InterruptedException {
		return startMain(() -> StaticInfo.sharedStaticInfo().Nickname != null);
	}

	/** Starts the app afresh to its main menu and waits until accountIn holds. */
	protected static MainActivity startMain(BooleanSupplier accountIn) throws InterruptedException {
		StaticInfo.dealloc();
		AccountUtils.dealloc();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(accountIn);
		return main;
	}

	/** Waits until the results screen has the game server's answer to its card request (made above difficulty 0). */
	protected static GameResultActivity cardsAnswered(GameResultActivity result) throws InterruptedException {
		if (BSGameOption.bsGameOption.difficulty > 0)
			waitFor(() -> result.findViewById(R.id.shake_gameresult_cardloading_progress_layout).getVisibility() == View.GONE);
		return result;
	}

	/** Starts the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}
}
