package com.lordevik.shake.karshake.value;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameValues;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The app's database: the albums and their songs, which ship with the app, and the best score of
 * each song for each mode and difficulty. Each song's chart ("note") and music are files on the game
 * server.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static DataBaseHelper dataBaseHelper = null;

	private static final Object[][] ALBUMS = {
			{ "Debut", "2012 / first album", "album_debut.png" },
			{ "Encore", "2013 / second album", "album_encore.png" } };
	// songuid, album, track, title, chart, music, difficulty
	private static final Object[][] SONGS = {
			{ "S001", "Debut", 1, "Opening Beat", "song01.note", "song01.ogg", 1 },
			{ "S002", "Debut", 2, "Night Drive", "song02.note", "song02.ogg", 2 },
			{ "S003", "Debut", 3, "Echo Steps", "song03.note", "song03.ogg", 1 },
			{ "S004", "Encore", 1, "Shake It Up", "song04.note", "song04.ogg", 2 },
			{ "S005", "Encore", 2, "Last Dance", "song05.note", "song05.ogg", 1 } };

	public static DataBaseHelper sharedDataBaseHelper() {
		if (dataBaseHelper == null) {
			dataBaseHelper = new DataBaseHelper(Application.context);
		}
		return dataBaseHelper;
	}

	public DataBaseHelper(Context context) {
		super(context, "karshake.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE musician (album TEXT PRIMARY KEY, born TEXT, cover TEXT)");
		db.execSQL("CREATE TABLE song (songuid TEXT PRIMARY KEY, album TEXT, track INTEGER, title TEXT,"
				+ " note TEXT, music TEXT, difficulty INTEGER)");
		db.execSQL("CREATE TABLE result (selectmode INTEGER, difficulty INTEGER, songuid TEXT, score INTEGER,"
				+ " PRIMARY KEY (selectmode, difficulty, songuid))");
		for (Object[] album : ALBUMS)
			db.execSQL("INSERT INTO musician VALUES (?, ?, ?)", album);
		for (Object[] song : SONGS)
			db.execSQL("INSERT INTO song VALUES (?, ?, ?, ?, ?, ?, ?)", song);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The albums, each with "album", "born" and "cover" (a drawable's file name). */
	public ArrayList<HashMap<String, Object>> getDataFromMusician() {
		return query("SELECT album, born, cover FROM musician ORDER BY rowid", new String[0]);
	}

	/** That album's songs in track order, each with "title" and the rest of its row. */
	public ArrayList<HashMap<String, Object>> getDataFromMusician(String album) {
		return query("SELECT songuid, title, note, music, difficulty FROM song WHERE album = ? ORDER BY track",
				new String[] { album });
	}

	/** The best saved score for that mode, difficulty and song; 0 when none is saved. */
	public int getDataFromResult(int select, int difficulty, String songuid) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT score FROM result WHERE selectmode = ? AND difficulty = ? AND songuid = ?",
				new String[] { String.valueOf(select), String.valueOf(difficulty), songuid });
		int score = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return score;
	}

	/** Saves the score as the best for the game's mode, difficulty and song. */
	public boolean setDataFromResult(BSGameValues values, BSGameOption option) throws JSONException {
		ContentValues row = new ContentValues();
		row.put("selectmode", option.select);
		row.put("difficulty", option.difficulty);
		row.put("songuid", option.trackInfo.getString("songuid"));
		row.put("score", values.score);
		return getWritableDatabase().insertWithOnConflict("result", null, row,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	private ArrayList<HashMap<String, Object>> query(String sql, String[] args) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i) : c.getString(i));
			rows.add(row);
		}
		c.close();
		return rows;
	}
}
