package com.lordevik.shake.simpleengine;

import com.lordevik.shake.karshake.cardlist.CardInfo;

import org.json.JSONObject;

/**
 * The options of the game being played: the song, its chart, the mode and how it ended.
 */
public class BSGameOption {

	public static BSGameOption bsGameOption = new BSGameOption();

	public enum GameStatus {
		Ready, Play, End, Retry, PlayList, Destroy
	}

	public GameStatus status = GameStatus.Ready;
	/** Seconds of song after which the game ends; -1 for no limit. */
	public int limitTime = -1;
	/** 0 failed, 1 ended at the time limit, 2 played to the end. */
	public int accomplish;
	public String notePath;
	public CardInfo mCardInfo;
	/** 1, 2, 4 or 8. */
	public int gameSpeed = 1;
	public boolean isMirror;
	public boolean isHidden;
	/** 1 tap, 2 shake. */
	public int select = 1;
	public int difficulty;
	public JSONObject trackInfo;
	public String songName;

	/** The difficulty as the text the server takes. */
	public String getDiff() {
		return String.valueOf(difficulty);
	}
}
