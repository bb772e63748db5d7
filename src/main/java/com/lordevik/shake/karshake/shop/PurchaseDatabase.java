/*
 * Keeps receipts in a local SQLite table keyed by signature until deleteValue removes them.
 * getAllValue reads every row and records how many it found in purchasedCount.
 */
package com.lordevik.shake.karshake.shop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Purchases that the game server has not verified yet: each the receipt's signature ("key") and its
 * JSON data ("value").
 */
public class PurchaseDatabase extends SQLiteOpenHelper {

	public int purchasedCount;

	public PurchaseDatabase(Context context) {
		super(context, "purchase.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Using the signature as the primary key allows one row per receipt.
		db.execSQL("CREATE TABLE purchase (key TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<HashMap<String, String>> getAllValue() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Cursor c = getReadableDatabase().rawQuery("SELECT key, value FROM purchase", null);
		while (c.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("key", c.getString(0));
			row.put("value", c.getString(1));
			rows.add(row);
		}
		c.close();
		// Only this call updates purchasedCount, so it stays 0 until getAllValue has run.
		purchasedCount = rows.size();
		return rows;
	}

	public void setValue(String key, String value) {
		ContentValues row = new ContentValues();
		row.put("key", key);
		row.put("value", value);
		// Storing the same signature again replaces its data instead of adding a second row.
		getWritableDatabase().insertWithOnConflict("purchase", null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteValue(String key) {
		getWritableDatabase().delete("purchase", "key = ?", new String[] { key });
	}
}
