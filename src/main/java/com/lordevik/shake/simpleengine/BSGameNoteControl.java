package com.lordevik.shake.simpleengine;

import android.content.Context;

import com.lordevik.shake.simpleengine.BSGameTab.BSGameTabNotes;
import com.lordevik.shake.simpleengine.BSGameTab.BSGameTabNotes.NoteStat;
import com.lordevik.shake.simplegl.dGLRenderer;

import java.util.Vector;

/**
 * The notes of the chart being played: shows the countdown, the notes due soon and the life bar,
 * judges each play and misses the notes that pass unplayed. A note's noteStatus is 0 until it is
 * played (its judgement) or missed.
 */
public class BSGameNoteControl extends BSGameControl {

	/** Seconds from a note's time within which a play is great, good or bad. */
	static final double GREAT_WINDOW = 0.1, GOOD_WINDOW = 0.2, BAD_WINDOW = 0.3;
	/** Seconds ahead that notes show. */
	static final double AHEAD = 2.0;
	static final int MISSED = -1;

	private final Vector<BSGameTabNotes> mNotes;
	private final BSGameAction mAction;

	public BSGameNoteControl(Context context, BSGameTab tab) {
		mNotes = tab.note;
		mAction = new BSGameAction(context);
	}

	@Override
	public synchronized void render(dGLRenderer renderer, double musicTime) {
		for (BSGameTabNotes note : mNotes) {
			for (NoteStat stat : note.mNoteStat) {
				if (stat.noteStatus != 0)
					continue;
				if (musicTime - stat.startTime > BAD_WINDOW) {
					stat.noteStatus = MISSED;
					mAction.calcFailScore();
				} else if (stat.startTime - musicTime < AHEAD) {
					renderer.drawNote((float) ((stat.startTime - musicTime) / AHEAD));
				}
			}
		}
		renderer.drawLife(values.life);
	}

	@Override
	public void render(dGLRenderer renderer, int num, int frame) {
		// frames 120 to 81 show 3, 80 to 41 show 2 and 40 to 1 show 1
		renderer.drawCountdown((frame + 39) / 40);
	}

	/** Plays the earliest unplayed note within reach of the music time; none in reach, nothing. */
	public synchronized void play(double musicTime) {
		NoteStat earliest = null;
		for (BSGameTabNotes note : mNotes) {
			for (NoteStat stat : note.mNoteStat) {
				if (stat.noteStatus == 0 && Math.abs(musicTime - stat.startTime) <= BAD_WINDOW
						&& (earliest == null || stat.startTime < earliest.startTime))
					earliest = stat;
			}
		}
		if (earliest == null)
			return;
		double distance = Math.abs(musicTime - earliest.startTime);
		if (distance <= GREAT_WINDOW)
			earliest.noteStatus = BSGameAction.GREAT;
		else if (distance <= GOOD_WINDOW)
			earliest.noteStatus = BSGameAction.GOOD;
		else
			earliest.noteStatus = BSGameAction.BAD;
		mAction.calcScore(earliest.noteStatus);
	}
}
