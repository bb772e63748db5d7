/*
 * Tests the About screen reached from the main menu's Kara button. The album tab lists albums and
 * opens a dialog of one album's songs, and the web tab decides where links open. Each test starts
 * through openAbout, which checks the musician header image to confirm the screen has opened.
 */
package com.lordevik.shake.karshake.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.main.MainActivity;
import com.lordevik.shake.karshake.value.DataBaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AboutTest extends AppTest {

	private MainActivity openAbout() throws Exception {
		MainActivity activity = startMain();
		activity.findViewById(R.id.btn_Kara).performClick();
		assertEquals(R.drawable.about_txt_musician,
				shadowOf(((ImageView) activity.findViewById(R.id.topImage)).getDrawable()).getCreatedFromResId());
		return activity;
	}

	@Test
	public void albumTabListsTheAlbumsAndAnAlbumItsSongs() throws Exception {
		MainActivity activity = openAbout();
		activity.findViewById(R.id.shake_about_btn_album).performClick();
		ListView albums = (ListView) activity.findViewById(R.id.tblAlbumList);
		// populateItems makes the list build its row views, so getChildCount and getChildAt have
		// rows to return.
		shadowOf(albums).populateItems();
		assertEquals(2, albums.getChildCount());
		View second = albums.getChildAt(1);
		// Adds nineteen Encore songs, tracks 3 to 21; with the album's two existing songs that
		// makes 21, one more than there are track-number images.
		for (int track = 3; track <= 21; track++)
			DataBaseHelper.sharedDataBaseHelper().getWritableDatabase().execSQL("INSERT INTO song VALUES (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { "E" + track, "Encore", track, "Song " + track, "song04.note", "song04.ogg", 1 });
		assertEquals("Encore", ((TextView) second.findViewById(R.id.txtSongName)).getText().toString());
		assertEquals(R.drawable.album_encore,
				shadowOf(((ImageView) second.findViewById(R.id.imgCover)).getDrawable()).getCreatedFromResId());

		// The dialog's list has all 21 rows, so it includes the songs inserted after the album
		// rows were built.
		second.performClick();
		AboutAlbum dialog = (AboutAlbum) ShadowDialog.getLatestDialog();
		assertEquals("Encore", ((TextView) dialog.findViewById(R.id.about_albumlist_info_dialog_item_title)).getText().toString());
		ListView songs = (ListView) dialog.findViewById(R.id.about_info_detail_item_list);
		shadowOf(songs).populateItems();
		String[] titles = { "Shake It Up", "Last Dance" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) songs.getChildAt(i).findViewById(R.id.shake_account_shop_dialog_cell_txt_title)).getText().toString());
		// there are track-number images for the first twenty songs only
		assertEquals(21, songs.getChildCount());
		// Row 20 is the twenty-first song, which gets no track-number image.
		assertNull(((ImageView) songs.getChildAt(20).findViewById(R.id.shake_account_shop_dialog_cell_img_num)).getDrawable());

		// A click on the dialog's background leaves it open; only the back button closes it.
		dialog.findViewById(R.id.Shake_about_btn_AlbumListBG).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.about_albumlist_info_dialog_btn_back).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void eventLinksOpenOutsideAndFacebookLinksInPlace() throws Exception {
		MainActivity activity = openAbout();
		FrameLayout tabs = (FrameLayout) activity.findViewById(R.id.tabContent);
		// The tab's web view is the frame's last child.
		WebView web = (WebView) tabs.getChildAt(tabs.getChildCount() - 1);

		// A link that stays on facebook.com loads in the web view itself and starts no activity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/other");
		assertEquals("https://www.facebook.com/other", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.shake_about_btn_event).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("ms_event.do?getid="));
		// Once the event page is loaded, a link to another site is handed to an ACTION_VIEW intent
		// for that address.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://events.example/prize");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://events.example/prize", view.getDataString());
	}
}
