/*
 * Builds an about screen with three tabs that share one WebView, plus an album list. The first two
 * tabs put the web view back into tabContent and load a page: the first a fixed page, the second
 * an event page whose query carries the account UID. The third tab takes the web view out.
 * currentSelect records the active tab (1, 2 or 3), and the WebViewClient reads it to decide
 * whether a tapped link opens in an outside app or stays in the view. The inner adapter fills the
 * album list once from the database, and tapping a row opens an AboutAlbum dialog with that row's
 * name, description and cover.
 */
package com.lordevik.shake.karshake.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.utils.BaseFragment;
import com.lordevik.shake.utils.iMageButton;
import com.lordevik.shake.utils.iMageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class About extends BaseFragment {

    private iMageButton btnFbook;
    private iMageButton btnEvent;
    private iMageButton btnAlbum;

    private FrameLayout tabContent;

    private RelativeLayout layout;
    private RelativeLayout albumListLayout;
    private ProgressBar aboutProgressBar;
    private WebView webview;

    /**
     * Active tab: 1 for the first page, 2 for the event page, 3 for the album list. The
     * WebViewClient reads it on every link tap, so it must be set along with each tab switch.
     */
    private int currentSelect;
    protected ListView tblAlbumList;

    protected DataBaseHelper mSqlite;

    protected ListView tblSongList;

    protected Button mAlbumListDialogBG;
    protected iMageButton btnSDExit;

    /**
     * Built once in onCreateView from the AccountUID at that moment, so a later change of account
     * is only picked up when the view is created again.
     */
    private String mStrEventURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Super.mainBack.setChangeTopImage(R.drawable.about_txt_musician);
        View rootView = inflater.inflate(R.layout.about, container, false);

        layout = (RelativeLayout) rootView.findViewById(R.id.aboutLayout);
        albumListLayout = (RelativeLayout) rootView.findViewById(R.id.albumlist_tbl_layout);
        tabContent = (FrameLayout) rootView.findViewById(R.id.tabContent);
        aboutProgressBar = (ProgressBar) rootView.findViewById(R.id.aboutProgressBar);
        tblAlbumList = (ListView) rootView.findViewById(R.id.tblAlbumList);

        // The event page takes the current account UID as its getid parameter and a fixed mscode.
        mStrEventURL = "https://api.events.example/interface/ms_event.do?getid="
                + StaticInfo.sharedStaticInfo().AccountUID
                + "&mscode=KAR";

        webview = new WebView(getActivity());

        webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webview.getSettings();
        // JavaScript is on, so loaded pages can run scripts.
        webSettings.setJavaScriptEnabled(true);
        webview.setVerticalScrollbarOverlay(true);

        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);
        webview.requestFocus(View.FOCUS_DOWN);

        // The first page loads below, so the first tab starts out selected.
        currentSelect = 1;
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On the event tab, links open in an external browser
                if (currentSelect == 2) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri u = Uri.parse(url);
                    i.setData(u);
                    try {
                        startActivity(i);
                    } catch (Exception e) {

                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });

        webview.loadUrl("https://www.facebook.com/examplepage");
        tabContent.addView(webview, layout.indexOfChild(albumListLayout));

        btnFbook = (iMageButton) rootView.findViewById(R.id.shake_about_btn_fbook);
        btnEvent = (iMageButton) rootView.findViewById(R.id.shake_about_btn_event);
        btnAlbum = (iMageButton) rootView.findViewById(R.id.shake_about_btn_album);

        btnFbook.getDrawable().clearColorFilter();
        btnEvent.getDrawable().clearColorFilter();
        btnAlbum.getDrawable().clearColorFilter();

        btnFbook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view is removed before it is added again, because Android throws if addView
                // gets a child that already has a parent; this holds even when the first tab is
                // already showing.
                tabContent.removeView(webview);
                tabContent.addView(webview, layout.indexOfChild(albumListLayout));

                // The "_s" image marks the chosen tab and the other two get their plain images.
                // The color filters are then cleared on all three drawables, so none of the new
                // images keeps a tint.
                btnFbook.setImageResource(R.drawable.about_btn_facebook_s);
                btnEvent.setImageResource(R.drawable.about_btn_event);
                btnAlbum.setImageResource(R.drawable.about_btn_albumlist);

                btnFbook.getDrawable().clearColorFilter();
                btnEvent.getDrawable().clearColorFilter();
                btnAlbum.getDrawable().clearColorFilter();

                // Focus goes back to the web view after it is re-added, so the reloaded page can
                // get input.
                webview.requestFocus(View.FOCUS_DOWN);

                webview.loadUrl("https://www.facebook.com/examplepage");
                // Set after the load starts; the load is asynchronous, so any links the user taps
                // later see tab 1.
                currentSelect = 1;
            }
        });
        btnEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same detach-and-reattach as the first tab, so this works whichever tab was
                // showing before.
                tabContent.removeView(webview);
                tabContent.addView(webview, layout.indexOfChild(albumListLayout));

                btnFbook.setImageResource(R.drawable.about_btn_facebook);
                btnEvent.setImageResource(R.drawable.about_btn_event_s);
                btnAlbum.setImageResource(R.drawable.about_btn_albumlist);

                btnFbook.getDrawable().clearColorFilter();
                btnEvent.getDrawable().clearColorFilter();
                btnAlbum.getDrawable().clearColorFilter();

                webview.loadUrl(mStrEventURL);
                // Tab 2 makes shouldOverrideUrlLoading send links from the event page to an
                // outside app.
                currentSelect = 2;
            }
        });

        btnAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the web view is taken out; the album list is not touched here, so nothing
                // is loaded for this tab.
                tabContent.removeView(webview);

                btnFbook.setImageResource(R.drawable.about_btn_facebook);
                btnEvent.setImageResource(R.drawable.about_btn_event);
                btnAlbum.setImageResource(R.drawable.about_btn_albumlist_s);

                btnFbook.getDrawable().clearColorFilter();
                btnEvent.getDrawable().clearColorFilter();
                btnAlbum.getDrawable().clearColorFilter();

                currentSelect = 3;
            }
        });

        tblAlbumList.setAdapter(new AboutAlbumListAdapter(getActivity()));

        return rootView;
    }

    /**
     * Feeds the musician's albums to tblAlbumList and handles row taps itself, registered as each
     * new row view's click listener.
     */
    private class AboutAlbumListAdapter extends BaseAdapter implements
            View.OnClickListener {

        private ArrayList<HashMap<String, Object>> mAlbumList = new ArrayList<HashMap<String, Object>>();
        private LayoutInflater inflater;

        public AboutAlbumListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // The album rows are read once, when the adapter is created; changes to the database
            // later are not shown until a new adapter is made.
            mAlbumList = DataBaseHelper.sharedDataBaseHelper()
                    .getDataFromMusician();
        }

        public int getCount() {
            return mAlbumList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public int getItemViewType(int position) {
            return 0;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A recycled row keeps its ViewHolder in its tag and its click listener from when it
            // was inflated, so only new rows are set up; every row is then rebound to the given
            // position.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.about_album_cell, null);
                mViewHolder.txtItemName = (TextView) convertView
                        .findViewById(R.id.txtSongName);
                mViewHolder.txtItemDesc = (TextView) convertView
                        .findViewById(R.id.txtSongTime);
                mViewHolder.imgItemCover = (iMageView) convertView
                        .findViewById(R.id.imgCover);
                convertView.setTag(mViewHolder);
                convertView.setOnClickListener(this);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row map is read for "album" (name), "born" (description text) and "cover" (file
            // name of the image).
            mViewHolder.txtItemName.setText(mAlbumList.get(position).get("album")
                    .toString());
            mViewHolder.txtItemDesc.setText(mAlbumList.get(position).get("born")
                    .toString());
            String coverFile = mAlbumList.get(position).get("cover").toString();

            // Strip the file extension to get the drawable name
            StringTokenizer st = new StringTokenizer(coverFile, ".");
            String[] coverNameParts = new String[2];
            int index = 0;
            while (st.hasMoreElements()) {
                coverNameParts[index++] = (String) st.nextElement();
            }
            // getIdentifier returns 0 when no drawable has that name.
            int ResID = Application.context.getResources().getIdentifier(
                    coverNameParts[0], "drawable", "com.lordevik.shake.karshake");
            mViewHolder.imgItemCover.setImageResource(ResID);
            // The resolved ID is kept in the holder so onClick can pass the same cover to the
            // dialog without looking it up again.
            mViewHolder.iResCoverID = ResID;
            return convertView;
        }

        /**
         * event handling for item selection.
         */
        public void onClick(View mView) {
            // The row's holder still holds the texts last bound by getView, so the dialog shows
            // what the row shows.
            ViewHolder mViewHolder = (ViewHolder) mView.getTag();
            String strAlbumName = mViewHolder.txtItemName.getText().toString();
            // Album name and list name both come from the same text view; the dialog uses the
            // first to query songs and the second as its title.
            String strListName = String.valueOf(mViewHolder.txtItemName
                    .getText());
            int iResCoverID = mViewHolder.iResCoverID;
            String strAlbumBorn = String.valueOf(mViewHolder.txtItemDesc
                    .getText());
            AboutAlbum aboutalbum = new AboutAlbum(getActivity(),
                    strAlbumName, strListName, strAlbumBorn, iResCoverID);
            aboutalbum.show();
        }

        public class ViewHolder {
            TextView txtItemName;
            TextView txtItemDesc;
            iMageView imgItemCover;
            int iResCoverID;

        }
    }

}
