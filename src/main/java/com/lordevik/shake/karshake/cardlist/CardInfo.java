package com.lordevik.shake.karshake.cardlist;

import org.json.JSONObject;

/**
 * A card put into a game, as the game server describes it.
 */
public class CardInfo {

	private final JSONObject mCard;

	public CardInfo(JSONObject card) {
		mCard = card;
	}

	/** The score multiplier, as text. */
	public String getCardScore() {
		return mCard.optString("score");
	}

	public String getCardGetUID() {
		return mCard.optString("getuid");
	}

	public JSONObject getJSONObject() {
		return mCard;
	}
}
