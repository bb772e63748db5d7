/*
 * One lazily created instance reads and writes keys in the private preferences file named
 * karshake, fetching it from Application.context on every call. Getters fall back to fixed
 * defaults when a key is absent, and setters commit each change before returning. The account id,
 * reference id and account values are not returned but copied between the file and the StaticInfo
 * singleton, so callers read StaticInfo after the get calls and fill it before the set calls.
 */
package com.lordevik.shake.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.value.StaticInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's saved settings and account, over its SharedPreferences.
 */
public class PreferenceManager {

	private static PreferenceManager preferenceManager = null;

	public static PreferenceManager sharedPreferenceManager() {
		if (preferenceManager == null) {
			preferenceManager = new PreferenceManager();
		}
		return preferenceManager;
	}

	private SharedPreferences prefs() {
		return Application.context.getSharedPreferences("karshake", Context.MODE_PRIVATE);
	}

	public boolean getBGMPreference() {
		return prefs().getBoolean("bgm", true);
	}

	public boolean getEffectPreference() {
		return prefs().getBoolean("effect", true);
	}

	public boolean getAutoRankPreference() {
		return prefs().getBoolean("autorank", false);
	}

	public int getGameModePreference() {
		// Mode 1 is the default when no mode has been saved.
		return prefs().getInt("gamemode", 1);
	}

	public void setGameModePreference(int mode) {
		// commit writes before it returns, so a read made right after sees the new mode.
		prefs().edit().putInt("gamemode", mode).commit();
	}

	/** Loads StaticInfo.AccountUID ("" when none is saved); says whether one was saved. */
	public boolean getAccountUID() {
		StaticInfo.sharedStaticInfo().AccountUID = prefs().getString("accountuid", "");
		// Presence is checked apart from the value, so a saved empty id still counts as saved.
		return prefs().contains("accountuid");
	}

	public void setAccountUID() {
		prefs().edit().putString("accountuid", StaticInfo.sharedStaticInfo().AccountUID).commit();
	}

	/** Loads StaticInfo.referenceUniqueId ("" when none is saved); says whether one was saved. */
	public boolean getReferenceUID() {
		StaticInfo.sharedStaticInfo().referenceUniqueId = prefs().getString("ref_uid", "");
		return prefs().contains("ref_uid");
	}

	public void setReferenceUID() {
		prefs().edit().putString("ref_uid", StaticInfo.sharedStaticInfo().referenceUniqueId).commit();
	}

	public void getAccountValuesPreference() {
		try {
			// With nothing saved, the default {} parses to an empty object; a saved value that is
			// not valid JSON leaves accountValues as it was.
			StaticInfo.sharedStaticInfo().accountValues = new JSONObject(prefs().getString("accountvalues", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAccountValuesPreference(String values) {
		prefs().edit().putString("accountvalues", values).commit();
	}

	public String getTwitterToken() {
		return prefs().getString("twitter_token", "");
	}

	public String getTwitterSecret() {
		return prefs().getString("twitter_secret", "");
	}

	public void setTwitterToken(String token, String secret) {
		// Token and secret are written in one edit, so a single commit stores both.
		prefs().edit().putString("twitter_token", token).putString("twitter_secret", secret).commit();
	}
}
