/*
 * Runs the main menu screen of the app: it inflates the menu layout, plays a one-time intro
 * animation and routes button taps to other screens. onCreateView binds the image views and
 * registers this fragment as click listener on six buttons and as touch listener on five of them.
 * When isFirst is set, onResume starts a staggered intro timeline and posts message 3 to the
 * handler, which then repeats a ripple on play_re until onDestroyView sets isRepeatEnd. Handler
 * messages 1 and 2 share the frame counter that onResume zeroes. onClick logs an analytics event,
 * pushes a new screen through Super.pushView and plays a sound, while onTouch swaps pressed and
 * normal images.
 */
package com.lordevik.shake.karshake.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.about.About;
import com.lordevik.shake.karshake.account.AccountList;
import com.lordevik.shake.karshake.cardlist.CardMenu;
import com.lordevik.shake.karshake.playlist.PlayList;
import com.lordevik.shake.karshake.rank.Ranklist;
import com.lordevik.shake.karshake.shop.Shop;
import com.lordevik.shake.karshake.value.StaticValues;
import com.lordevik.shake.utils.Animation;
import com.lordevik.shake.utils.Animation.Accelelator;
import com.lordevik.shake.utils.BaseFragment;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MainView extends BaseFragment implements
		OnClickListener, OnTouchListener {

	/**
	 * Records which of the two play images message 0 set last, so each message 0 shows the other
	 * one.
	 */
	private boolean isPlay_s = false;
	private ImageView btn_play, btn_card, btn_account, btn_kara, btn_rank,
			btn_shop, main_01, main_02, main_03, main_04, main_05, main_ani_01,
			main_ani_02, main_ani_03, main_ani_04, main_ani_05, play_box,
			play_ani, play_re, logo_kara, logo_pandora, logo_shake;
	/**
	 * Nothing in this class sets it to true; when true, the next onResume plays the intro once and
	 * clears it.
	 */
	public boolean isFirst = false;
	/**
	 * frame is shared by handler messages 1 and 2, which both increment it and stop re-posting at
	 * a limit; onResume zeroes it before the intro.
	 */
	int frame, frame2;
	int hideFrame;
	/**
	 * When true, messages 0 and 3 stop re-posting themselves; onDestroyView sets it and the intro
	 * clears it.
	 */
	private boolean isRepeatEnd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		hideFrame = 0;
		// The inflated layout is kept in the inherited view field and returned; attachToRoot is
		// false because the fragment system adds it to the container.
		view = inflater.inflate(R.layout.shake_main, container, false);

		btn_play = (ImageView) view.findViewById(R.id.btn_Play);
		btn_card = (ImageView) view.findViewById(R.id.btn_Card);
		btn_account = (ImageView) view.findViewById(R.id.btn_Account);
		btn_kara = (ImageView) view.findViewById(R.id.btn_Kara);
		btn_rank = (ImageView) view.findViewById(R.id.btn_Rank);
		btn_shop = (ImageView) view.findViewById(R.id.btn_Shop);

		main_01 = (ImageView) view.findViewById(R.id.main_ani_01);
		main_02 = (ImageView) view.findViewById(R.id.main_ani_02);
		main_03 = (ImageView) view.findViewById(R.id.main_ani_03);
		main_04 = (ImageView) view.findViewById(R.id.main_ani_04);
		main_05 = (ImageView) view.findViewById(R.id.main_ani_05);

		main_ani_01 = (ImageView) view.findViewById(R.id.main_ani2_01);
		main_ani_02 = (ImageView) view.findViewById(R.id.main_ani2_02);
		main_ani_03 = (ImageView) view.findViewById(R.id.main_ani2_03);
		main_ani_04 = (ImageView) view.findViewById(R.id.main_ani2_04);
		main_ani_05 = (ImageView) view.findViewById(R.id.main_ani2_05);

		play_box = (ImageView) view.findViewById(R.id.main_btn_playbutton);
		// Uses the same id as btn_play, so play_ani and btn_play are the same view and the intro's
		// ani10 and messages 1 and 0 all act on the play button.
		play_ani = (ImageView) view.findViewById(R.id.btn_Play);
		play_re = (ImageView) view.findViewById(R.id.Play_re);

		logo_kara = (ImageView) view.findViewById(R.id.main_logo_kara);
		logo_pandora = (ImageView) view.findViewById(R.id.main_logo_pandora);
		logo_shake = (ImageView) view.findViewById(R.id.main_logo_shake);

		// All six buttons route taps to onClick, which picks the screen by view id.
		btn_play.setOnClickListener(this);
		btn_account.setOnClickListener(this);

		btn_rank.setOnClickListener(this);
		btn_kara.setOnClickListener(this);
		btn_shop.setOnClickListener(this);
		btn_card.setOnClickListener(this);

		// The play button gets no touch listener, so only these five swap pressed images in
		// onTouch.
		btn_account.setOnTouchListener(this);
		btn_rank.setOnTouchListener(this);
		btn_kara.setOnTouchListener(this);
		btn_shop.setOnTouchListener(this);
		btn_card.setOnTouchListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		hideFrame = 0;
		// Clearing isFirst here means a later resume, such as returning from a pushed screen, does
		// not replay the intro.
		if (isFirst) {
			isFirst = false;
			
			// Re-arms the message 3 loop in case an earlier onDestroyView had stopped it.
			isRepeatEnd = false;
			
			frame = 0;
			frame2 = 0;
			// main_01 and main_05 slide in from opposite sides at once over 800 ms, mirroring each
			// other with offsets of -60 and 60.
			Animation ani1 = new Animation(Super);
			ani1.setDuration(800);
			ani1.setTranslate(-60, 0);
			ani1.setAlpha(0.f, 1.f);
			ani1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(
						android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationRepeat(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(
						android.view.animation.Animation animation) {
					// Exit step: after a 300 ms delay a 200 ms fade-out runs, and the view is set
					// GONE at the same moment the fade is started.
					Animation ani = new Animation(Super);
					ani.setDelayed(300);
					ani.setTranslate(-60, 0, 0, 0);
					ani.setDuration(200);
					ani.setAlpha(1.f, 0.f);
					ani.start(main_01);
					main_01.setVisibility(View.GONE);
				}
			});
			ani1.start(main_01);

			Animation ani2 = new Animation(Super);
			ani2.setDuration(800);
			ani2.setTranslate(60, 0);
			ani2.setAlpha(0.f, 1.f);
			ani2.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(
						android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationRepeat(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(
						android.view.animation.Animation animation) {
					Animation ani = new Animation(Super);
					ani.setTranslate(60, 0, 0, 0);
					ani.setDelayed(300);
					ani.setDuration(200);
					ani.setAlpha(1.f, 0.f);
					ani.start(main_05);
					main_05.setVisibility(View.GONE);
				}
			});
			ani2.start(main_05);

			// The second pair, main_02 and main_04, starts 1500 ms in, after the first pair's 800
			// ms slide-in has finished.
			Animation ani3 = new Animation(Super);
			ani3.setDelayed(1500);
			ani3.setDuration(800);
			ani3.setTranslate(-60, 0);
			ani3.setAlpha(0.f, 1.f);
			ani3.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(
						android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationRepeat(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(
						android.view.animation.Animation animation) {
					Animation ani = new Animation(Super);
					ani.setTranslate(-60, 0, 0, 0);
					ani.setDelayed(300);
					ani.setDuration(200);
					ani.setAlpha(1.f, 0.f);
					ani.start(main_02);
					main_02.setVisibility(View.GONE);
				}
			});
			ani3.start(main_02);

			Animation ani4 = new Animation(Super);
			ani4.setDelayed(1500);
			ani4.setDuration(800);
			ani4.setTranslate(60, 0);
			ani4.setAlpha(0.f, 1.f);
			ani4.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(
						android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationRepeat(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(
						android.view.animation.Animation animation) {
					Animation ani = new Animation(Super);
					ani.setTranslate(60, 0, 0, 0);
					ani.setDelayed(300);
					ani.setDuration(200);
					ani.setAlpha(1.f, 0.f);
					ani.start(main_04);
					main_04.setVisibility(View.GONE);
				}
			});
			ani4.start(main_04);

			// main_03 starts last at 3000 ms and moves on the vertical axis, unlike the four side
			// images.
			Animation ani5 = new Animation(Super);
			ani5.setDelayed(3000);
			ani5.setDuration(800);
			ani5.setTranslate(0, -200);
			ani5.setAlpha(0.f, 1.f);
			ani5.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(
						android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationRepeat(
						android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(
						android.view.animation.Animation animation) {
					Animation ani = new Animation(Super);
					ani.setTranslate(0, 0, -120, 0);
					ani.setDelayed(300);
					ani.setDuration(200);
					ani.setAlpha(1.f, 0.f);
					ani.start(main_03);
					main_03.setVisibility(View.GONE);
				}
			});
			ani5.start(main_03);

			// The three logos enter in order at 200, 1200 and 2200 ms, each with a 600 ms
			// overshoot so it passes its end point before settling.
			Animation ani6 = new Animation(Super);
			ani6.setDelayed(200);
			ani6.setDuration(600);
			ani6.setInterpolator(Accelelator.OvershootInterpolator);
			ani6.setTranslate(0, -80);
			ani6.setAlpha(0.f, 1.f);
			ani6.start(logo_shake);

			Animation ani7 = new Animation(Super);
			ani7.setDelayed(1200);
			ani7.setInterpolator(Accelelator.OvershootInterpolator);
			ani7.setDuration(600);
			ani7.setTranslate(0, -50);
			ani7.setAlpha(0.f, 1.f);
			ani7.start(logo_pandora);

			Animation ani8 = new Animation(Super);
			ani8.setDelayed(2200);
			ani8.setInterpolator(Accelelator.OvershootInterpolator);
			ani8.setDuration(600);
			ani8.setTranslate(0, -20);
			ani8.setAlpha(0.f, 1.f);
			ani8.start(logo_kara);

			// btn_card enters at 3000 ms, together with main_03.
			Animation ani9 = new Animation(Super);
			ani9.setDelayed(3000);
			ani9.setDuration(600);
			ani9.setInterpolator(Accelelator.OvershootInterpolator);
			ani9.setTranslate(-30, 0);
			ani9.setAlpha(0.f, 1.f);
			ani9.start(btn_card);

			Animation ani10 = new Animation(Super);
			ani10.setAlpha(0f, 1f);
			// Shrinks the play button on both axes while it fades in; message 1's flip scales only
			// its width.
			ani10.setScale(1.f, 0.f, 1.f, 0.f);
			ani10.setDelayed(6000);
			ani10.setDuration(500);
			ani10.start(play_ani);

			// This one uses a resource animation with the platform API instead of the utils
			// Animation wrapper; its 4000 ms start offset matches the first main_ani image.
			android.view.animation.Animation anim = AnimationUtils
					.loadAnimation(getActivity(), R.anim.rotate_scale);

			anim.setStartOffset(4000);
			play_box.startAnimation(anim);

			// main_ani_01 to main_ani_05 form a cascade: delays 4000, 4600, 5200, 5800, 6400 with
			// 600 ms each, so each starts as the one before ends and the last ends at 7000 ms.
			Animation ani11 = new Animation(Super);
			ani11.setDelayed(4000);
			ani11.setAlpha(0.f, 1.f);
			ani11.setDuration(600);
			ani11.setTranslate(-64, 0);
			ani11.start(main_ani_01);

			Animation ani12 = new Animation(Super);
			ani12.setDelayed(4600);
			ani12.setDuration(600);
			ani12.setAlpha(0.f, 1.f);
			ani12.setTranslate(-64, 0);
			ani12.start(main_ani_02);

			Animation ani13 = new Animation(Super);
			ani13.setDelayed(5200);
			ani13.setDuration(600);
			ani13.setAlpha(0.f, 1.f);
			ani13.setTranslate(-64, 0);
			ani13.start(main_ani_03);

			Animation ani14 = new Animation(Super);
			ani14.setDelayed(5800);
			ani14.setDuration(600);
			ani14.setAlpha(0.f, 1.f);
			ani14.setTranslate(-64, 0);
			ani14.start(main_ani_04);

			Animation ani15 = new Animation(Super);
			ani15.setDelayed(6400);
			ani15.setDuration(600);
			ani15.setAlpha(0.f, 1.f);
			ani15.setTranslate(-64, 0);
			ani15.start(main_ani_05);

			// The first ripple comes at 7500 ms, after the cascade ends at 7000 and the play
			// button's fade (6000 + 500) ends at 6500.
			handler.sendEmptyMessageDelayed(3, 7500);
		}
	}

	@Override
	public void onPause() {
		// Effect sound is paused before the superclass handles the pause, so sounds stop whenever
		// the screen leaves the foreground.
		StaticValues.sharedStaticValues().pauseEffect();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This stops messages 0 and 3 from re-posting, but a message already in the queue still
		// runs once more.
		isRepeatEnd = true;
	}

	/**
	 * Dispatches on msg.what: 0 blinks the play image, 1 and 2 flip the play and card buttons, 3
	 * pulses play_re.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			Animation ani = new Animation(getActivity());

			// Once posted, toggles every 500 ms while isRepeatEnd is false.
			if (msg.what == 0) {
				if (isPlay_s) {
					btn_play.setImageResource(R.drawable.main_btn_play);
					isPlay_s = false;
					if (!isRepeatEnd)
						handler.sendEmptyMessageDelayed(0, 500);
				} else {
					btn_play.setImageResource(R.drawable.main_btn_play_s);
					isPlay_s = true;
					if (!isRepeatEnd)
						handler.sendEmptyMessageDelayed(0, 500);
				}
			} else if (msg.what == 1) {
				// Message 1 flips btn_play open then closed with durations 100 + 100 * sin(pi *
				// frame / 8); from frame 0 these go 100, 138, 170, 192, 200, 192, 170, 138, 100,
				// 61 ms.
				ani.setScale(0, 1, 1, 1);
				ani.setInterpolator(Accelelator.accelerate_decelerate_interpolator);
				ani.setDuration((long) (100 + (100 * Math.sin(Math.PI
						* frame++ / 8))));
				ani.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(
							android.view.animation.Animation animation) {
					}

					@Override
					public void onAnimationRepeat(
							android.view.animation.Animation animation) {
					}

					@Override
					public void onAnimationEnd(
							android.view.animation.Animation animation) {
						// The closing half of the flip reads frame again, so each full flip
						// advances frame by two.
						Animation ani = new Animation(getActivity());
						ani.setScale(1, 0, 1, 1);
						ani.setDuration((long) (100 + (100 * Math.sin(Math.PI
								* frame++ / 8))));
						ani.setInterpolator(Accelelator.accelerate_decelerate_interpolator);
						ani.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(
									android.view.animation.Animation animation) {
							}

							@Override
							public void onAnimationRepeat(
									android.view.animation.Animation animation) {
							}

							@Override
							public void onAnimationEnd(
									android.view.animation.Animation animation) {
								// Starting from frame 0 the check passes after frames 2, 4, 6 and
								// 8, so five flips run and the chain stops at frame 10.
								if (frame < 10)
									handler.sendEmptyMessage(1);
							}
						});
						ani.start(btn_play);
					}
				});

				ani.start(btn_play);
			} else if (msg.what == 2) {
				// Message 2 flips btn_card after a 50 ms delay with durations 200 + 100 * sin(pi *
				// frame / 10); from frame 0 these are 200, 230, 258, 280 ms.
				Animation ani1 = new Animation(getActivity());

				ani1.setDelayed(50);
				ani1.setScale(0, 1, 1, 1);
				ani1.setInterpolator(Accelelator.accelerate_interpolator);
				ani1.setDuration((long) (200 + (100 * Math.sin(Math.PI * frame++
						/ 10))));
				ani1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(
							android.view.animation.Animation animation) {
					}

					@Override
					public void onAnimationRepeat(
							android.view.animation.Animation animation) {
					}

					@Override
					public void onAnimationEnd(
							android.view.animation.Animation animation) {
						Animation ani = new Animation(getActivity());
						ani.setScale(1, 0, 1, 1);
						ani.setDuration((long) (200 + (100 * Math.sin(Math.PI
								* frame++ / 10))));
						ani.setInterpolator(Accelelator.accelerate_interpolator);
						ani.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(
									android.view.animation.Animation animation) {
							}

							@Override
							public void onAnimationRepeat(
									android.view.animation.Animation animation) {
							}

							@Override
							public void onAnimationEnd(
									android.view.animation.Animation animation) {
								// From frame 0 one flip leaves frame at 2 and the next at 4, so
								// two flips run before the check fails.
								if (frame < 4)
									handler.sendEmptyMessage(2);
							}
						});
						ani.start(btn_card);
					}
				});

				ani1.start(btn_card);
			} else if (msg.what == 3) {
				// Each pulse grows play_re to 1.3 times while fading it out over 500 ms.
				Animation ani1 = new Animation(Super);
				ani1.setDuration(500);
				ani1.setScale(1.3f, 1.3f);
				ani1.setAlpha(1f, 0f);
				ani1.start(play_re);

				// The 700 ms re-post leaves a 200 ms gap after each 500 ms pulse, and the loop
				// runs until isRepeatEnd is set.
				if (!isRepeatEnd)
					handler.sendEmptyMessageDelayed(3, 700);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each case logs a Flurry event with View=Main and a Click name, then pushes a new
		// instance of the target screen, so repeated taps build new screens.
		switch (v.getId()) {
		case R.id.btn_Play:
			// Only the play button also reports to Super.tracker, besides the Flurry event.
			Super.tracker.trackEvent("Clicks", "Button", "Clicked", 77);
			Map<String, String> param = new HashMap<String, String>();
			param.put("View", "Main");
			param.put("Click", "PlayList");
			FlurryAgent.onEvent("Main#PlayList", param);

			PlayList playlist = new PlayList();
			Super.pushView(playlist);

			break;

		case R.id.btn_Card:
			Map<String, String> param4 = new HashMap<String, String>();
			param4.put("View", "Main");
			param4.put("Click", "Card");
			FlurryAgent.onEvent("Main#Card", param4);

			CardMenu cardmenu = new CardMenu();
			Super.pushView(cardmenu);

			break;

		case R.id.btn_Account:
			Map<String, String> param3 = new HashMap<String, String>();
			param3.put("View", "Main");
			param3.put("Click", "Account");
			FlurryAgent.onEvent("Main#Account", param3);

			AccountList accountlist = new AccountList();
			Super.pushView(accountlist);

			break;

		// The Kara button opens the About screen and is logged under the name About.
		case R.id.btn_Kara:
			Map<String, String> param2 = new HashMap<String, String>();
			param2.put("View", "Main");
			param2.put("Click", "About");
			FlurryAgent.onEvent("Main#About", param2);

			About about = new About();
			Super.pushView(about);

			break;

		case R.id.btn_Rank:
			Map<String, String> param1 = new HashMap<String, String>();
			param1.put("View", "Main");
			param1.put("Click", "Rank");
			FlurryAgent.onEvent("Main#Rank", param1);

			Ranklist ranklist = new Ranklist();
			Super.pushView(ranklist);

			break;

		case R.id.btn_Shop:
			Map<String, String> param5 = new HashMap<String, String>();
			param5.put("View", "Main");
			param5.put("Click", "Shop");
			FlurryAgent.onEvent("Main#Shop", param5);

			Shop shop = new Shop();
			Super.pushView(shop);

			break;
		default:
			break;
		}

		// Runs after the switch for any id, so ids outside the cases also get the general button
		// sound.
		if (v.getId() == R.id.btn_Play)
			StaticValues.sharedStaticValues().playEffect(
					StaticValues.GameEffectSound.MAIN_PLAY);
		else
			StaticValues.sharedStaticValues().playEffect(
					StaticValues.GameEffectSound.MAIN_BUTTON);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows the pressed image and ACTION_UP restores the normal one; other actions
		// such as cancel leave the image unchanged.
		switch (v.getId()) {
		case R.id.btn_Play:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_play.setImageResource(R.drawable.main_btn_play_s);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_play.setImageResource(R.drawable.main_btn_play);
			}
			break;
		case R.id.btn_Card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_card.setImageResource(R.drawable.main_btn_card_s);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_card.setImageResource(R.drawable.main_btn_card);
			}
			break;
		case R.id.btn_Account:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_account.setImageResource(R.drawable.main_btn_account_s);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_account.setImageResource(R.drawable.main_btn_account);
			}
			break;
		case R.id.btn_Kara:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_kara.setImageResource(R.drawable.main_btn_kara_s);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_kara.setImageResource(R.drawable.main_btn_kara);
			}
			break;
		case R.id.btn_Rank:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_rank.setImageResource(R.drawable.main_btn_rank_s);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_rank.setImageResource(R.drawable.main_btn_rank);
			}
			break;
		case R.id.btn_Shop:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_shop.setImageResource(R.drawable.main_btn_shop_s);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_shop.setImageResource(R.drawable.main_btn_shop);
			}
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the view still gets its click and
		// onClick runs.
		return false;
	}
}
