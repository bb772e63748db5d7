/*
 * Drives each frame of play: it updates the shared music time, runs a countdown of frame renders
 * before starting the background music, ends the game near the time limit or the end of the track,
 * then hands the time to every control in the static mGameControls list before the renderer draws.
 * The static startAudioPlayed flag and the frame counter hold the countdown state, which
 * BSGameView.onResume resets to restart it.
 */
package com.lordevik.shake.simpleengine;

import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class BSGameUI {
	/**
	 * True when no countdown is running; render sets it false when a countdown begins and back to
	 * true once the music starts.
	 */
	static public 	boolean 				startAudioPlayed = true;
	static public	Vector<BSGameControl> 	mGameControls		=	new Vector<BSGameControl>();
	
	public Vector<dGLTexture> _textures	=	new Vector<dGLTexture>();
	public Vector<dGLSprite> _sprites	=	new Vector<dGLSprite>();
	public dGLRenderer 		renderer	=	new dGLRenderer();
	public BSGameValues		values		=	null;
	/** Made once a game, so the game ends once however many frames are drawn past its end. */
	public BSGameAction		action		=	new BSGameAction();
	
	/**
	 * Countdown frames left; each render passes the current value and then decrements it, so 120
	 * gives the controls values 120 down to 1.
	 */
	public int frame = 120;

	public void loadTextures(GL10 gl) {
		
	}
	
	public void unloadTextures() {
		
	}
	
	public void render(GL10 gl) {
		// 1. Update segment.
		if (BSGameSound.bsGameSound.mplayGameBGM != null) {
			// Music time only advances while the status is Play; under check_gal3 it comes from
			// the player position in milliseconds, so 2500 becomes 2.5 s.
			if (!StaticInfo.sharedStaticInfo().check_gal3) {
				if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play)
					BSGameSound.mCurrentMusicTime = BSGameSound.bsGameSound.getCurrentMusicTime();
			}
			else {
				if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play)
					BSGameSound.mCurrentMusicTime = BSGameSound.bsGameSound.mplayGameBGM.getCurrentPosition() / 1000f;
			}
		} else {
			if (StaticInfo.sharedStaticInfo().check_gal3) {
				BSGameSound.bsGameSound.initTime();
			}
			else {
				BSGameSound.mCurrentMusicTime = 0.0f;
			}
		}
		
		// 0. Cycle for num and play!
		if (frame > 0) {
			if (startAudioPlayed) {
				BSGameSound.bsGameSound.playEffect(BSGameSound.EffectSound.Ready);
				startAudioPlayed = false;
				if (StaticInfo.sharedStaticInfo().check_gal3) {
					BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Ready;
				}
				else {
					if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Retry) {
						BSGameSound.bsGameSound.initTime();
					}
				}
			}
			render(0, frame--);
		} else {
			if (!startAudioPlayed) {
				// Reached on the first frame after the countdown; starting the music and switching
				// to Play here is what lets the time update above advance.
				BSGameSound.bsGameSound.mplayGameBGM.start();
				startAudioPlayed = true;
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Play;
				if (!StaticInfo.sharedStaticInfo().check_gal3) {
					BSGameSound.bsGameSound.mUTCTime = System.currentTimeMillis();
				}
			}

			// With limitTime 60 the game ends once the time passes 61 s; a limitTime below 0
			// disables this check, and gameEnd runs only when playerFadeOut returns false.
			if (BSGameSound.mCurrentMusicTime > BSGameOption.bsGameOption.limitTime+1 && BSGameOption.bsGameOption.limitTime > -1) {
				if (!BSGameSound.bsGameSound.playerFadeOut())
					action.gameEnd();
			}
			// Also ends within 3 s of the track's end, e.g. from 177 s on a 180 s track, but only
			// when check_gal3 is off.
			if (BSGameSound.mCurrentMusicTime >= (BSGameSound.duration-3)) {
				if (!StaticInfo.sharedStaticInfo().check_gal3) {
					if ( !BSGameSound.bsGameSound.playerFadeOut() && !StaticInfo.sharedStaticInfo().check_gal3) {
						action.gameEnd();
					}
				}
			}

			render(BSGameSound.mCurrentMusicTime);
		}
		// 2. Draw segment.
		renderer.render(gl);
	}
	
	public void render(double d) {
		// for every game control
		for (int i = 0; i < mGameControls.size(); i++) {
			// Each control is given the current shared BSGameValues before it renders.
			mGameControls.get(i).values = BSGameValues.bsGameValues;
			mGameControls.get(i).render(renderer, d);
		}
	}
	
	public void render(int num, int frame) {
		// for every game control
		for (int i = 0; i < mGameControls.size(); i++) {
			mGameControls.get(i).values = BSGameValues.bsGameValues;
			mGameControls.get(i).render(renderer, num, frame);
		}
	}
	

}
