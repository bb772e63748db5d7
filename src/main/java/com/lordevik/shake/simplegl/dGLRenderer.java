package com.lordevik.shake.simplegl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws what the game controls handed it this frame as solid rectangles, in the surface's pixels.
 */
public class dGLRenderer {

	/** The colours of a note, the life bar and a countdown block. */
	public static final float[] NOTE = { 0.2f, 0.8f, 1f }, LIFE = { 0.3f, 0.9f, 0.3f }, COUNTDOWN = { 1f, 0.8f, 0.2f };

	/** The surface's size in pixels. */
	public float width, height;

	/** Each rectangle handed in this frame: its colour, then its four corners. */
	private final ArrayList<float[]> mRects = new ArrayList<float[]>();
	private final FloatBuffer mVertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	/** A note that is due in ahead (0 now, on the judgement line; 1 at the top). */
	public void drawNote(float ahead) {
		float line = height * 0.8f;
		add(NOTE, width / 4, line - ahead * line - height / 80, width / 2, height / 40);
	}

	/** The life bar along the top, full at 100. */
	public void drawLife(int life) {
		add(LIFE, 0, 0, width * Math.max(0, life) / 100f, height / 50);
	}

	/** The countdown number as that many blocks across the middle. */
	public void drawCountdown(int num) {
		float size = width / 8;
		float left = width / 2 - (num * 1.5f - 0.5f) * size / 2;
		for (int i = 0; i < num; i++)
			add(COUNTDOWN, left + i * 1.5f * size, height / 2 - size / 2, size, size);
	}

	private void add(float[] colour, float x, float y, float w, float h) {
		mRects.add(new float[] { colour[0], colour[1], colour[2], x, y, x + w, y, x, y + h, x + w, y + h });
	}

	/** Clears the frame and draws the rectangles handed in since the last frame. */
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		for (float[] rect : mRects) {
			mVertices.clear();
			mVertices.put(rect, 3, 8).position(0);
			gl.glColor4f(rect[0], rect[1], rect[2], 1f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		mRects.clear();
	}
}
