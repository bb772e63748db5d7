/*
 * Shows a dialog for one album. The constructor fills in the title, description text and cover
 * from the values passed to it, then lists that album's songs, read from the database by album
 * name. Each song row shows its title and a track-number image picked by its position in the list,
 * and the back button dismisses the dialog.
 */
package com.lordevik.shake.karshake.about;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.utils.iMageButton;
import com.lordevik.shake.utils.iMageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutAlbum extends Dialog implements View.OnClickListener{

	private iMageButton btn_screen;
	private ListView _songList;

	public AboutAlbum(Context context, String strAlbumName,
			String strListName, String strAlbumBorn, int iResCoverID) {
		super(context);

		// A transparent window background means only the dialog layout's own drawing shows around
		// its content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.about_album_dialog);
		
		TextView title = (TextView) findViewById(R.id.about_albumlist_info_dialog_item_title);
		title.setText(strListName);
		TextView txtBorn = (TextView) findViewById(R.id.about_albumlist_info_dialog_detail_line1);
		txtBorn.setText(strAlbumBorn);
		iMageView imgItemCover = (iMageView) findViewById(R.id.about_albumlist_btn_item_picture);
		imgItemCover.setImageResource(iResCoverID);
		
		findViewById(R.id.about_albumlist_info_dialog_btn_back)
		.setOnClickListener(this);
		
		// The background button shares the same listener, but onClick only acts on the back
		// button's ID, so a tap here falls to default and the dialog stays open.
		findViewById(R.id.Shake_about_btn_AlbumListBG)
		.setOnClickListener(this);
		
		_songList = (ListView) findViewById(R.id.about_info_detail_item_list);
		_songList.setDivider(null);
		// The songs are loaded when the adapter is created, within this constructor, so they are
		// in place before show() is called.
		_songList.setAdapter(new AlbumDialogAdapter(context, strAlbumName));
		
		
	}

	private class AlbumDialogAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> mSongList;

		public AlbumDialogAdapter(Context context, String strAlbumName) {
			inflater = LayoutInflater.from(context);
			// The overload that takes an album name returns that album's songs as maps, each read
			// for its "title" key.
			mSongList = DataBaseHelper.sharedDataBaseHelper()
					.getDataFromMusician(strAlbumName);
		}

		/**
		 * One track-number image per row position. Index i shows number i + 1, so positions 0 to
		 * 19 have an image and later rows show none.
		 */
		private int[] iNumber = { R.drawable.purchase_txt_tracknum1,
							  R.drawable.purchase_txt_tracknum2,
							  R.drawable.purchase_txt_tracknum3,
							  R.drawable.purchase_txt_tracknum4,
							  R.drawable.purchase_txt_tracknum5,
							  R.drawable.purchase_txt_tracknum6,
							  R.drawable.purchase_txt_tracknum7,
							  R.drawable.purchase_txt_tracknum8,
							  R.drawable.purchase_txt_tracknum9,
							  R.drawable.purchase_txt_tracknum10,
							  R.drawable.purchase_txt_tracknum11,
							  R.drawable.purchase_txt_tracknum12,
							  R.drawable.purchase_txt_tracknum13,
							  R.drawable.purchase_txt_tracknum14,
							  R.drawable.purchase_txt_tracknum15,
							  R.drawable.purchase_txt_tracknum16,
							  R.drawable.purchase_txt_tracknum17,
							  R.drawable.purchase_txt_tracknum18,
							  R.drawable.purchase_txt_tracknum19,
							  R.drawable.purchase_txt_tracknum20
								};

		public int getCount() {
			return mSongList.size();
		}

		public Object getItem(int position) {
			return mSongList.get(position);
		}

		public long getItemId(int position) {
			// The row position is used as its ID.
			return position;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// New rows get a ViewHolder stored in their tag; recycled rows get it back and are
			// rebound to the new position below.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.shake_account_shop_dialog_cell, null);
				mViewHolder.mTxtSongTitle = (TextView) convertView
						.findViewById(R.id.shake_account_shop_dialog_cell_txt_title);
				mViewHolder.mImgNumber = (ImageView) convertView
						.findViewById(R.id.shake_account_shop_dialog_cell_img_num);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			if(null != mSongList.get(position).get("title").toString())
			{
				String str = mSongList.get(position).get("title").toString();
				mViewHolder.mTxtSongTitle.setText(str);
				// Zero clears the number image, so a recycled row past the twentieth does not keep
				// an old number.
				mViewHolder.mImgNumber.setImageResource(position < iNumber.length ? iNumber[position] : 0);
			}
			
			return convertView;
		}

		public class ViewHolder {
			TextView mTxtSongTitle;
			ImageView mImgNumber;
		}
	}

	/**
	 * Only the back button's ID dismisses the dialog; any other ID does nothing.
	 */
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.about_albumlist_info_dialog_btn_back:
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
