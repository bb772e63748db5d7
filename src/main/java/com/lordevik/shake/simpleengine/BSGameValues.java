package com.lordevik.shake.simpleengine;

/**
 * The score and counts of the game being played.
 */
public class BSGameValues {

	public static BSGameValues bsGameValues = new BSGameValues();

	public int life;
	public int score;
	public int countOfGreat;
	public int countOfGood;
	public int countOfBad;
	public int countOfMiss;
	public int maxCombo;
	/** Notes played in a row since the last miss. */
	public int combo;

	public BSGameValues() {
		init();
	}

	/** Resets the values for a new game. */
	public void init() {
		life = 100;
		score = 0;
		countOfGreat = 0;
		countOfGood = 0;
		countOfBad = 0;
		countOfMiss = 0;
		maxCombo = 0;
		combo = 0;
	}
}
