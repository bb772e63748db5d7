/*
 * Hosts the game's GL surface, wiring a BSGameRenderer to the given BSGameUI and size and tying
 * pause and resume to the background music, texture unloading and the UI's start countdown.
 */
package com.lordevik.shake.simpleengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.lordevik.shake.karshake.value.StaticInfo;

public class BSGameView extends GLSurfaceView implements SurfaceHolder.Callback {	
	final BSGameRenderer mRenderer;
	
	SurfaceHolder holder;
	
	public BSGameView(Context context, BSGameUI pGameUI, float pWidth, float pHeight) {
		super(context);
		
		mRenderer = new BSGameRenderer();
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// The renderer's fields are set before setRenderer starts the render thread that reads
		// them.
		mRenderer.mGameUI = pGameUI;
		mRenderer._width = pWidth;
		mRenderer._height = pHeight;
		setRenderer(mRenderer);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play) {
			// Under check_gal3 the position is saved before pausing, since render refreshes the
			// time only while the status is Play.
			if (StaticInfo.sharedStaticInfo().check_gal3)
				BSGameSound.mCurrentMusicTime = BSGameSound.bsGameSound.mplayGameBGM.getCurrentPosition() / 1000f;
			BSGameSound.bsGameSound.mplayGameBGM.pause();
		}
		mRenderer.mGameUI.unloadTextures();
		mRenderer.togglePause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// Pairs with togglePause in onPause; resetting frame and startAudioPlayed makes the
			// next render run a full 120-frame countdown and start the music again.
			mRenderer.togglePause();
			mRenderer.mGameUI.frame = 120;
			BSGameUI.startAudioPlayed = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		mRenderer.mGameUI.unloadTextures();
	}
}
