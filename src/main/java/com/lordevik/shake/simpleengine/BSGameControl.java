package com.lordevik.shake.simpleengine;

import com.lordevik.shake.simplegl.dGLRenderer;

/**
 * A part of the game screen: drawn with the music time once the song plays, and with the countdown
 * number and frame before.
 */
public abstract class BSGameControl {

	public BSGameValues values;

	public abstract void render(dGLRenderer renderer, double musicTime);

	public abstract void render(dGLRenderer renderer, int num, int frame);
}
