/*
 * Lists every song with its best score for the shown mode, and on a tap fills the shared game
 * options and opens the loading screen. Rows are rebuilt from a new SongStorage on each reload,
 * whether from a mode change or from SongMessager, and row positions match that storage's list.
 */
package com.lordevik.shake.karshake.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lordevik.shake.karshake.play.LoadingActivity;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.karshake.value.StaticValues;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.utils.BaseFragment;
import com.lordevik.shake.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The songs, each with its best score in the current mode (1 tap, 2 shake). A tap on a song starts
 * its game.
 */
public class PlayList extends BaseFragment implements AdapterView.OnItemClickListener {

	private int mMode;
	private ListView mListView;
	private SongStorage mSongStorage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMode = PreferenceManager.sharedPreferenceManager().getGameModePreference();
		mListView = new ListView(getActivity());
		mListView.setOnItemClickListener(this);
		view = mListView;
		SongMessager.getInstance().setPlayList(this);
		reloadSong();
		return view;
	}

	public void changeTab(int mode) {
		mMode = mode;
		reloadSong();
	}

	public void reloadSong() {
		// A new storage rereads the database, so the rows and mSongList hold the same songs in the
		// same order.
		mSongStorage = new SongStorage();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (JSONObject song : mSongStorage.mSongList) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", song.optString("title"));
			// An unplayed song shows 0, because getDataFromResult returns 0 when no score is
			// saved.
			row.put("best", StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(DataBaseHelper.sharedDataBaseHelper()
					.getDataFromResult(mMode, song.optInt("difficulty"), song.optString("songuid")))));
			rows.add(row);
		}
		mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "best" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes mSongList directly, which works because the adapter rows were built
		// from this same list.
		JSONObject song = mSongStorage.mSongList.get(position);
		mSongStorage.set_objSelJSON(song);
		BSGameOption option = BSGameOption.bsGameOption;
		try {
			option.songName = song.getString("title");
			option.notePath = StaticValues.sharedStaticValues().EXT_PATH + song.getString("note");
			option.difficulty = song.getInt("difficulty");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		option.trackInfo = song;
		// The game mode follows the shown tab, while speed, mirror, hidden, time limit and card
		// are reset to their plain values.
		option.select = mMode;
		option.gameSpeed = 1;
		option.isMirror = false;
		option.isHidden = false;
		option.limitTime = -1;
		option.mCardInfo = null;
		StaticInfo.sharedStaticInfo()._Ssong = mSongStorage;
		startActivity(new Intent(getActivity(), LoadingActivity.class));
	}
}
