/*
 * Provides one shared instance that loads the game's sound effects and background music and also
 * offers display helpers. sharedStaticValues creates it on first use, and its constructor runs
 * init, which reads the cache directory and assets through Application.context, so that context
 * must be set first. init loads seven asset clips into a SoundPool, keeps the returned IDs in
 * fields and creates a MediaPlayer for the background track. playEffect maps each GameEffectSound
 * value to one of those IDs or to the player, gated by user preferences, and pauseEffect stops
 * only the background track. dealloc drops the instance, so the next call reloads everything.
 */
package com.lordevik.shake.karshake.value;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.utils.PreferenceManager;

import java.io.IOException;

public class StaticValues {
	
	/* local */
	
	private static StaticValues staticValues = null;
	public final String DeckPkg = "com.lordevik.shake.kashake.deckpkg1";
	public final String DeckPkgName = "KARA SHAKE Deck + 20";
	/**
	 * Cache directory path ending in a slash, so file names can be appended directly.
	 */
	public String EXT_PATH;
	
	public enum GameEffectSound {
		MAIN_BGM,
		MAIN_BUTTON,
		MAIN_PLAY,
		COMBINE_NORMAL,
		COMBINE_GOOD,
		COMBINE_BAD,
		COMBINE_WRONG,
		BACK_BTN
	}
	
	private SoundPool GameEffect;
	/**
	 * Sound IDs returned by SoundPool.load; any clip not loaded leaves its ID at 0.
	 */
	private int back, main_button, main_play;
	private int combine, combine_best, combine_bad, combine_error;
	private MediaPlayer main_bgm;
	private AudioManager mAudioManager;
	
	// web names
	public final String app_id = "YOUR_FACEBOOK_APP_ID"; // app 등록번호...
	public final String facebook_app = "KARA SHAKE"; // app 이름...
	public final String facebook_url = "http://www.facebook.com/examplepage"; // app 웹페이지
	public final String facebook_icon = "http://api.game.example/assets/appIcon100.png"; // appicon
	public final String shortURL = "http://short.example/abc123"; // apply short url
	public final String hashTag = "#SHAKE "; // hashtag
	
	public StaticValues() {
		init();
	}
		
	public static void dealloc() {
		staticValues = null;
	}
	
	public static StaticValues sharedStaticValues() {
		if (staticValues == null) {
			staticValues = new StaticValues();
		}		
		return staticValues;
	}

	public StaticValues init() {
		EXT_PATH = Application.context.getCacheDir().getPath() + "/" ;
		
		// At most 8 clips play at once, on the music stream.
		GameEffect = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		
	    AssetManager am = Application.context.getAssets();
        
        // All loads share one try block, so an IOException on any file skips every load after it;
        // if the first file fails, main_bgm is never created either.
        try {
            //am 매니저를 가져오고 예외처리
            AssetFileDescriptor afd = am.openFd("all_sound_back.ogg");
            back = GameEffect.load(afd, 1);
            afd.close();
            
            main_bgm = MediaPlayer.create(Application.context, R.raw.bgm);
	        
            afd = am.openFd("main_sound_button.ogg");
            main_button = GameEffect.load(afd, 1);
            afd.close();
            
            afd = am.openFd("main_sound_play.ogg");
            main_play = GameEffect.load(afd, 1);
            afd.close();
            
            afd = am.openFd("combine.ogg");
            combine = GameEffect.load(afd, 1);
            afd.close();
            
            afd = am.openFd("combine_bad.ogg");
            combine_bad = GameEffect.load(afd, 1);
            afd.close();
            
            afd = am.openFd("combine_best.ogg");
            combine_best = GameEffect.load(afd, 1);
            afd.close();
            
            afd = am.openFd("wrong.ogg");
            combine_error = GameEffect.load(afd, 1);
            afd.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        mAudioManager = (AudioManager) Application.context.getSystemService(Context.AUDIO_SERVICE);
		return staticValues;
	}
	
	/**
	 * MAIN_BGM checks the BGM preference and every other value checks the effect preference; when
	 * the relevant preference is off, nothing plays.
	 */
	public void playEffect(GameEffectSound sound)
	{
		boolean enabled = false;
		
		if(sound == GameEffectSound.MAIN_BGM)
			enabled = PreferenceManager.sharedPreferenceManager().getBGMPreference();
		else
			enabled = PreferenceManager.sharedPreferenceManager().getEffectPreference();
				
		if(enabled) {
		    float nCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		    float nMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    // Scales effects by the device's music volume, e.g. current 9 of max 15 gives 0.6 for
		    // both channels.
		    float nVolume = nCurrentVolume/nMaxVolume;
		    
		    // MAIN_BGM starts the MediaPlayer without the computed volume; the other values play
		    // once (loop 0) at normal rate 1.0 with priority 1.
		    if(sound == GameEffectSound.MAIN_BGM)
		    	main_bgm.start();
		    else if(sound == GameEffectSound.MAIN_BUTTON)
		    	GameEffect.play(main_button, nVolume, nVolume, 1, 0, 1.0f);
		    else if(sound == GameEffectSound.MAIN_PLAY)
		    	GameEffect.play(main_play, nVolume, nVolume, 1, 0, 1.0f);
		    else if(sound == GameEffectSound.COMBINE_NORMAL)
		    	GameEffect.play(combine, nVolume, nVolume, 1, 0, 1.0f);
		    else if(sound == GameEffectSound.COMBINE_GOOD)
		    	GameEffect.play(combine_best, nVolume, nVolume, 1, 0, 1.0f);
		    else if(sound == GameEffectSound.COMBINE_BAD)
		    	GameEffect.play(combine_bad, nVolume, nVolume, 1, 0, 1.0f);
		    else if(sound == GameEffectSound.COMBINE_WRONG)
		    	GameEffect.play(combine_error, nVolume, nVolume, 1, 0, 1.0f);
		    else if(sound == GameEffectSound.BACK_BTN)
		    	GameEffect.play(back, nVolume, nVolume, 1, 0, 1.0f);
		}
	}
	
	/**
	 * Only the background track is paused, and only if it is playing; SoundPool clips already
	 * started keep going.
	 */
	public void pauseEffect()
	{
		if(main_bgm.isPlaying()) {
			main_bgm.pause();
		}
	}

	/* public */
	public int getDP(int dp) {
	    // Converts dp to pixels by screen density and truncates, e.g. 15dp at density 1.5 gives
	    // 22.5, returned as 22.
	    DisplayMetrics metrics = Application.context.getResources().getDisplayMetrics();
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp , metrics);
	}
	
	public Display getDisplay() {
		// Looks up the window manager on every call rather than caching it.
		WindowManager manager = (WindowManager)Application.context.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay();
	}
}
