package com.lordevik.shake.karshake.playlist;

import com.lordevik.shake.karshake.value.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The songs of every album in the database, in album and track order, and the selected one.
 */
public class SongStorage {

	public final ArrayList<JSONObject> mSongList = new ArrayList<JSONObject>();
	private JSONObject mObjSelJSON;

	public SongStorage() {
		DataBaseHelper db = DataBaseHelper.sharedDataBaseHelper();
		for (HashMap<String, Object> album : db.getDataFromMusician()) {
			for (HashMap<String, Object> song : db.getDataFromMusician(album.get("album").toString())) {
				mSongList.add(new JSONObject(song));
			}
		}
	}

	public JSONObject get_objSelJSON() {
		return mObjSelJSON;
	}

	public void set_objSelJSON(JSONObject song) {
		mObjSelJSON = song;
	}
}
