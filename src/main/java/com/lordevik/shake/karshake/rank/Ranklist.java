/*
 * Lists the songs with a saved score above 0 in the chosen mode, highest score first, from a fresh
 * read of the database. The mode comes from the saved preference when the view is created, and
 * from changeTab after that.
 */
package com.lordevik.shake.karshake.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lordevik.shake.karshake.playlist.SongStorage;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.utils.BaseFragment;
import com.lordevik.shake.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The saved best scores of a mode (1 tap, 2 shake), highest first.
 */
public class Ranklist extends BaseFragment {

	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mListView = new ListView(getActivity());
		view = mListView;
		changeTab(PreferenceManager.sharedPreferenceManager().getGameModePreference());
		return view;
	}

	public void changeTab(int mode) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (JSONObject song : new SongStorage().mSongList) {
			int score = DataBaseHelper.sharedDataBaseHelper().getDataFromResult(mode,
					song.optInt("difficulty"), song.optString("songuid"));
			// Songs with score 0 are left out, so the list can be empty.
			if (score > 0) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("title", song.optString("title"));
				// The raw number is kept for sorting because the comma text would sort as a
				// string, where "9,000" comes above "10,000".
				row.put("points", score);
				row.put("score", StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(score)));
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				// Subtracting a from b sorts in descending order: for scores 500 and 1200, compare
				// gives 1200 − 500 = 700, which places 1200 first.
				return (Integer) b.get("points") - (Integer) a.get("points");
			}
		});
		mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "score" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
