package com.lordevik.shake.simpleengine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.utils.PreferenceManager;

import java.io.IOException;

/**
 * The selected song's music, streamed from the game server, its clock and the game's effects.
 */
public class BSGameSound {

	public static BSGameSound bsGameSound;
	/** Seconds into the song. */
	public static float mCurrentMusicTime;
	/** The song's length in seconds. */
	public static float duration;

	public enum EffectSound {
		Ready
	}

	public MediaPlayer mplayGameBGM;
	/** When the song started, in milliseconds. */
	public long mUTCTime;

	private final SoundPool mEffects = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int mReady;
	private float mVolume = 1.0f;

	/** A new bsGameSound for the song that BSGameOption holds, its clock at the start. */
	public static void initialize() {
		bsGameSound = new BSGameSound();
		mCurrentMusicTime = 0;
	}

	public BSGameSound() {
		mplayGameBGM = MediaPlayer.create(Application.context, Uri.parse(
				Application.context.getString(R.string.server_url)
						+ BSGameOption.bsGameOption.trackInfo.optString("music")));
		duration = mplayGameBGM.getDuration() / 1000f;
		try {
			AssetFileDescriptor afd = Application.context.getAssets().openFd("game_ready.ogg");
			mReady = mEffects.load(afd, 1);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initTime() {
		mCurrentMusicTime = 0;
		mUTCTime = System.currentTimeMillis();
	}

	/** Seconds since the song started. */
	public float getCurrentMusicTime() {
		return (System.currentTimeMillis() - mUTCTime) / 1000f;
	}

	public void playEffect(EffectSound effect) {
		if (PreferenceManager.sharedPreferenceManager().getEffectPreference() && effect == EffectSound.Ready)
			mEffects.play(mReady, 1, 1, 1, 0, 1.0f);
	}

	/** Lowers the song's volume a step; true while it is still fading, false once silent. */
	public boolean playerFadeOut() {
		mVolume = Math.max(0, mVolume - 0.1f);
		mplayGameBGM.setVolume(mVolume, mVolume);
		return mVolume > 0;
	}

	public void destroy() {
		mplayGameBGM.release();
		mEffects.release();
	}
}
