package com.lordevik.shake.simplegl;

import javax.microedition.khronos.opengles.GL10;

public class dGLRenderer {

	/** Clears the frame. */
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}
}
