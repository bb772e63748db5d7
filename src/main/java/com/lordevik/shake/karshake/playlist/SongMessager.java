/*
 * Holds the PlayList that last created its view so other code can ask it to reload; reloadSong
 * does nothing before any list is set.
 */
package com.lordevik.shake.karshake.playlist;

/**
 * Tells the shown PlayList to read its rows again.
 */
public class SongMessager {

	private static SongMessager songMessager = null;
	private PlayList mPlayList;

	public static SongMessager getInstance() {
		if (songMessager == null) {
			songMessager = new SongMessager();
		}
		return songMessager;
	}

	public void setPlayList(PlayList playList) {
		mPlayList = playList;
	}

	public void reloadSong() {
		if (mPlayList != null)
			mPlayList.reloadSong();
	}
}
