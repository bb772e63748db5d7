/*
 * Fragment that shows a back button and a switch between two game modes, tap and shake, and keeps
 * the chosen mode in step with the rest of the app. At creation it inflates the mainback layout,
 * reads the saved mode from PreferenceManager and wires the buttons. setChangeTapped is the one
 * place a mode is applied: it updates the buttons, top image and wheel, tells a visible PlayList
 * or Ranklist, and saves the mode on a background thread. onResume and onLayoutChanged call it
 * again with currentSelect so the screen matches the stored mode whenever it reappears.
 */
package com.lordevik.shake.karshake.mainback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.playlist.PlayList;
import com.lordevik.shake.karshake.rank.Ranklist;
import com.lordevik.shake.karshake.value.StaticValues;
import com.lordevik.shake.utils.Animation;
import com.lordevik.shake.utils.BaseFragment;
import com.lordevik.shake.utils.PreferenceManager;
import com.lordevik.shake.utils.iMageButton;

public class MainBack extends BaseFragment {

	Animation ani;
	public iMageButton btnBack;
	public iMageButton btnTap;
	public iMageButton btnShake;

	private boolean isRepeatEnd;
	private RelativeLayout layoutTapWheel;
	private RelativeLayout layoutTip;
	private ImageView wheel_tap;
	private ImageView wheel_shake;
	private RelativeLayout tapshake_txt;
	/**
	 * Volatile because the UI thread writes it while the thread started in setChangeTapped reads
	 * it.
	 */
	volatile int currentSelect;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private int rotationAngle = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.view = inflater.inflate(R.layout.mainback, container, false);

		this.btnBack = (iMageButton) this.view.findViewById(R.id.btnBack);
		this.btnTap = (iMageButton) this.view.findViewById(R.id.btnTap);
		this.btnShake = (iMageButton) this.view.findViewById(R.id.btnShake);
		this.wheel_tap = (ImageView) this.view.findViewById(R.id.wheel_tap);
		this.wheel_shake = (ImageView) this.view.findViewById(R.id.wheel_shake);
		this.tapshake_txt = (RelativeLayout) this.view.findViewById(R.id.mainback_tapshake); 
		
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled first so further taps while the view is being popped do not play the
				// sound or pop again.
				btnBack.setEnabled(false);
				StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.BACK_BTN);
				Super.popView();
			}
		});
		
		// Loaded before the listeners are wired so that the setChangeTapped call below restores
		// the saved mode.
		this.currentSelect = PreferenceManager.sharedPreferenceManager().getGameModePreference();
		
		this.layoutTapWheel = (RelativeLayout) this.view.findViewById(R.id.layoutTabWheel);
		
		this.btnTap = (iMageButton) this.view.findViewById(R.id.btnTap);
		this.btnShake = (iMageButton) this.view.findViewById(R.id.btnShake);
		View.OnClickListener btnChangeTapped = new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// the button's tag holds the game mode it selects
				int select = Integer.parseInt(v.getTag().toString());
				setChangeTapped(select);
				switch (view.getId()) {
				case R.id.btnTap:
					break;
				case R.id.btnShake:
					break;
				}
				
			}
		};
		this.btnTap.setOnClickListener(btnChangeTapped);
		this.btnShake.setOnClickListener(btnChangeTapped);
		
		// Applying the saved mode here sets the buttons and wheel, notifies any visible list
		// fragment, and saves the same value back.
		this.setChangeTapped(this.currentSelect);
		this.isRepeatEnd = false;	
		
		return this.view;
	}
	/**
	 * Passing -1 hides the back button and leaves the top image alone; any other value is used as
	 * a drawable for the top image. Nothing happens before the view is inflated.
	 */
	public void setChangeTopImage(int res){
		if(view != null){
			iMageButton img = (iMageButton)view.findViewById(R.id.btnBack);
			if(res == -1) img.setVisibility(View.INVISIBLE);
			else {
				ImageView topImage = (ImageView)this.view.findViewById(R.id.topImage);
				topImage.setImageResource(res);
			}
		}
	}
	/**
	 * Mode 1 is tap; any other value takes the shake branch. For example, select 1 disables
	 * btnTap, shows the tap caption, and rotates wheel_tap by -90 degrees over 1000 ms. Select 0
	 * disables btnShake and rotates wheel_shake by 90 degrees. Callers need onCreateView to have
	 * run, because the view and wheels are used directly.
	 */
	private void setChangeTapped(int select) {
		this.currentSelect = select;
		iMageButton btnTap = (iMageButton) this.view.findViewById(R.id.btnTap);
		iMageButton btnShake = (iMageButton) this.view
				.findViewById(R.id.btnShake);

		// The button for the current mode is disabled, so only the other mode can be tapped.
		if (this.currentSelect == 1) {
			btnTap.setEnabled(false);
			btnShake.setEnabled(true);
			this.setChangeTopImage(R.drawable.playlist_txt_tap);
			
			Animation ani = new Animation(Super);
			ani.setDuration(1000L);
			ani.setRotate(-90.0F);

			// Only the wheel for the chosen mode stays visible, and it is the one that gets
			// animated.
			wheel_tap.setVisibility(View.VISIBLE);
			wheel_shake.setVisibility(View.INVISIBLE);
			ani.start(wheel_tap);
			
		} else {
			btnTap.setEnabled(true);
			btnShake.setEnabled(false);
			this.setChangeTopImage(R.drawable.playlist_txt_shake);
			
			Animation ani = new Animation(Super);
			ani.setDuration(1000L);
			ani.setRotate(90.0F);

			wheel_tap.setVisibility(View.INVISIBLE);
			wheel_shake.setVisibility(View.VISIBLE);
			ani.start(wheel_shake);
		}
		
		// If the visible fragment is neither PlayList nor Ranklist, it is not told about the
		// change.
		BaseFragment fragment = Super.visibleFragment();
		if (fragment instanceof PlayList) {
			((PlayList) fragment).changeTab(this.currentSelect);
		} else if (fragment instanceof Ranklist) {
			((Ranklist) fragment).changeTab(this.currentSelect);
		}
		// persist the selected mode off the UI thread
		new Thread(){
			
			@Override
			public void run() {
				// This reads currentSelect when the thread runs, not when it starts, and reads and
				// stores it under one lock, so after quick successive calls the latest value is the
				// one stored.
				synchronized (MainBack.class) {
					PreferenceManager.sharedPreferenceManager().setGameModePreference(currentSelect);
				}
			};
		}.start();
	}
	
	
	/**
	 * When the view is shown again, the mode is reapplied before the wheel layout becomes visible,
	 * so the wheel appears already set.
	 */
	public void onLayoutChanged(boolean isHidden){
		
		if(isHidden){
			this.layoutTapWheel.setVisibility(View.GONE);
		}else{
			this.setChangeTapped(this.currentSelect);
			this.layoutTapWheel.setVisibility(View.VISIBLE);

			if (!isAniTabWheel) {
				isAniTabWheel = true;
			}
		}
	}
	boolean isAniTabWheel;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.isRepeatEnd = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		// The mode is reapplied on every resume, which also replays the wheel animation and saves
		// the mode again.
		this.setChangeTapped(this.currentSelect);

		this.handler.sendEmptyMessage(0);
		super.onResume();
		this.isRepeatEnd = true;
	}
	
	@Override
	public void onPause() {
		this.isRepeatEnd = false;
		super.onPause();
	}
}
