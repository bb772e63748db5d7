package com.lordevik.shake.simpleengine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the game UI each frame. It starts paused; BSGameView's onResume toggles it on.
 */
public class BSGameRenderer implements GLSurfaceView.Renderer {

	public BSGameUI mGameUI;
	public float _width;
	public float _height;
	private boolean mPaused = true;

	public void togglePause() {
		mPaused = !mPaused;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mGameUI.loadTextures(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// draws in the surface's pixels, from its top left
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		mGameUI.renderer.width = width;
		mGameUI.renderer.height = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!mPaused)
			mGameUI.render(gl);
	}
}
