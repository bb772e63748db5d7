/*
 * Shows the end-of-song result screen of a rhythm game. It reads the shared game option and value
 * singletons, multiplies the shared score by the speed, mirror, hidden and inserted-card weights,
 * and fades the grade, score and option badges in on a timed sequence. When difficulty is
 * positive, a background thread posts the result to the server, and didReceiveResponse or
 * didNotReceiveResponse handle the reply on the main thread; an OK reply fills the card list that
 * the player reveals by tapping one of three face-down cards. A local database best score yields a
 * bonus difference, rank updates go through rankUpdateTapped, and the social buttons share the
 * adjusted score. Lifecycle methods pause or rewind the background music, end a 30-second music
 * loop and use the shared status to decide whether the sound engine is destroyed.
 */
package com.lordevik.shake.karshake.play;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;
import com.lordevik.shake.karshake.playlist.SongMessager;
import com.lordevik.shake.karshake.playlist.SongStorage;
import com.lordevik.shake.karshake.shop.StoreManager;
import com.lordevik.shake.karshake.twitter.TwitterActivity;
import com.lordevik.shake.karshake.twitter.TwitterWrite;
import com.lordevik.shake.karshake.value.DataBaseHelper;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameOption.GameStatus;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.utils.Animation;
import com.lordevik.shake.utils.AnimationView;
import com.lordevik.shake.utils.CustomDialog;
import com.lordevik.shake.utils.DeviceUtils;
import com.lordevik.shake.utils.DownloadUtils;
import com.lordevik.shake.utils.MultipartPostHelper;
import com.lordevik.shake.utils.PLog;
import com.lordevik.shake.utils.PreferenceManager;
import com.lordevik.shake.utils.iMageButton;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.DataInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResultActivity extends Activity {
	
	public static String TAG = "GameResult";
	
	private RelativeLayout mCardProgressLoadingLayout;
	
    /**
     * Hit ratio as a percentage: countOfGreat plus countOfGood over all judged notes.
     * setResultScreen writes it and so does the card-request thread, and btnCardTapped reads it to
     * decide whether a card may be flipped.
     */
    private float grade;

	private TextView mSongName;
	private TextView mMaxCombo;		
	private TextView mPerfect;
    private TextView mGreat;
    private TextView mGood;
    private TextView mMiss;
    private TextView mScore;
    private TextView mBonusScore;
    private TextView mBonusScorePlus;

    private ImageView mInsertCard;
    private ImageView mGameSpeed;
    private ImageView mGrade;
	private ImageView mMirror;
	private ImageView mHidden;
	private ImageView mBonusAniCard1;
    private ImageView mBonusAniCard2;
    private ImageView mBonusAniCard3;

     private iMageButton mBonusCard1;
     private iMageButton mBonusCard2;
     private iMageButton mBonusCard3;

     private iMageButton mBigBonusCard;
     private iMageButton mfullDeck;
    
    private iMageButton miMgbtnRetry;
    private iMageButton miMgbtnRankingUpdate;
    private iMageButton miMgbtnPlayList;
    
    private iMageButton miMgFaceBook;
    private iMageButton miMgTwitter;
    private iMageButton miMgBack;

    /**
     * Amount by which the adjusted score beats the stored best for this song, select and
     * difficulty; it stays 0 when the new score does not beat it.
     */
    private int bonus_score;
    /**
     * Raw score taken before any multiplier; the score view shows it first and a delayed task
     * later replaces it with the adjusted score.
     */
    private int totalScore;
    
    /**
     * Raw score copied before onCreate multiplies the shared score in place.
     */
    private int dummyScore;
    /**
     * Second raw-score copy, sent as the score field and folded into the MD5 check value by both
     * server requests, so it must be read before the multipliers run.
     */
    int dummyScore2;
    
    /**
     * True while a card flip may start. The flip sequence clears it after trying to fetch the won
     * card, and the enlarged-card tap sets it again when no card object was obtained.
     */
    private boolean downLoadFlag;
    /**
     * Records which face-down card was tapped; the enlarged-card tap checks these in order 1, 2, 3
     * and gives card 0 to the first one set.
     */
    private boolean bSelCardChecked_1;
    private boolean bSelCardChecked_2;
    private boolean bSelCardChecked_3;
    /**
     * Auto-rank preference read in init; while it is set, a successful rank update shows no
     * dialog.
     */
    private boolean AutoUpdateFlag;
    int useCard;
    
    private boolean isSet;
	/**
	 * Cleared when there is no network, when the grade or completion rule denies cards, or when
	 * the card request fails; btnCardTapped does nothing while it is false.
	 */
	private boolean isConnectedFlag;
	private boolean mNotConnectDialogFlag;
	private boolean mRankingUpdateDialogFlag;
    
	private DeviceUtils mDeviceUtils;
	private DownloadUtils mDownloadUtils;
    private CustomDialog notConnectAlert;
    private CustomDialog rankUpdateSuccessAlert;
    
    private Animation mAnimation;
    private Handler  mHandlerTimer;
    
    /**
     * Card object at index 0, assigned once the flip reaches frame 3. The enlarged-card tap reads
     * null as nothing obtained yet.
     */
    private JSONObject mBonusCardJSONObj;
    /**
     * Card list from the server's OK reply. Index 0 is the won card; indices 1 and 2 are revealed
     * in the two slots that were not tapped.
     */
    private JSONArray mBonusCardJSONObjArray;

    private Facebook facebook;

    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private AdView adView;

    private SongStorage _song;
    JSONObject _jsonObject;

    /**
     * Aliases of the shared singletons; the card thread assigns them again from the same singleton
     * fields.
     */
    BSGameOption options;
    private BSGameValues values;

    String merge;
    String sco;
    

	/**
	 * Run by mHandlerTimer every 30 s. On devices matched by deviceCheck_Galaxy3 it rewinds the
	 * background track and restarts it at volume 0.1. Once mHandlerTimer is null it does nothing.
	 */
	Runnable BGM = new Runnable()
	{
		@Override
		public void run()
		{
			if(mHandlerTimer != null)
			{
				if(StaticInfo.deviceCheck_Galaxy3())
				{
					BSGameSound.bsGameSound.mplayGameBGM.pause();
			        BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
			        BSGameSound.bsGameSound.mplayGameBGM.setVolume(0.1f,
							0.1f);
					BSGameSound.bsGameSound.mplayGameBGM.start();
				}
			}
		}
	};
	
 	/**
 	 * Handles the navigation and sharing buttons. The branches that leave this screen set the
 	 * shared game status first, because onDestroy reads that status to decide whether to destroy
 	 * the sound engine.
 	 */
 	View.OnClickListener buttonOnClickListener = new View.OnClickListener()//리스너 정의
    {
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.gameresult_iMgbtn_retry:
                {
                	// Nulling the timer ends the 30-second music loop, because the loop handler
                	// re-posts only while this field is non-null.
                	mHandlerTimer = null;
                	// With check_gal3 set, the existing music player is paused and rewound rather
                	// than rebuilt; otherwise the sound engine is initialized again and its clock
                	// reset.
                	if(StaticInfo.sharedStaticInfo().check_gal3)
                	{
                		BSGameSound.bsGameSound.mplayGameBGM.pause();
				        BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
                	}
                	else
                	{
                        BSGameSound.initialize();
                        BSGameSound.bsGameSound.initTime();
                	}
                	
                    try {
                        // The note file is opened first so that a failure there falls into the
                        // catch, which finishes the screen without starting a retry; the stream is
                        // not kept.
                        new DataInputStream(new DownloadUtils(GameResultActivity.this)
                                .LoadData(BSGameOption.bsGameOption.notePath));
                        // Resets the shared play counters and drops the inserted card so the next
                        // run starts without them.
                        values.init();
                        if (options.mCardInfo != null) {
                            options.mCardInfo = null;
                        }

                        PLog.d(TAG, "초기화");

                        Intent intent = new Intent(
                                GameResultActivity.this,
                                LoadingActivity.class);
                        // Passes Retry under the ResultActivity key. CLEAR_TOP removes any
                        // activities above an existing LoadingActivity in the task.
                        intent.putExtra("ResultActivity", "Retry");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        finish();
                    }
                    break;
                }
                case R.id.gameresult_iMgbtn_update:
                {
                	rankUpdateTapped();
                	break;
                }
                case R.id.gameresult_iMgbtn_playlist:
                {
                    // PlayList status also makes onDestroy destroy the sound engine; it is
                    // destroyed here directly as well when it exists.
                    options.status = GameStatus.PlayList;
                    SongMessager.getInstance().reloadSong();
                    if(BSGameSound.bsGameSound != null)
                        BSGameSound.bsGameSound.destroy();
                    finish();
                    break;
                }	
                case R.id.gameresult_iMgbtn_facebook:
                {
                    FacebookTapped();
                	break;
                }
                case R.id.gameresult_iMgbtn_twitter:
                {
                    TwitterTapped(); 
                	break;
                }	
                case R.id.btnGameResultBack:
                {
                	// Disabled at once so further taps are ignored while finishing; onResume
                	// enables it again.
                	miMgBack.setEnabled(false);
                    options.status = GameStatus.Destroy;
                    SongMessager.getInstance().reloadSong();
                    finish();
                    break;
                }
            }
        }
    };

    
    /**
     * Handles the deck-full store button, the three face-down cards and the enlarged card that
     * appears during a flip.
     */
    View.OnClickListener buttonTouchListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.gameresult_iMgbtn_deckfull:
                {
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("View", "GameResult");
                    params2.put("Click", "BtnDeckfull");
                    // Logs the tap to Flurry with view and button parameters before opening the
                    // store.
                    FlurryAgent.onEvent("GameResult#BtnDeckfull", params2);
                    
                    Intent intent = new Intent(GameResultActivity.this, StoreManager.class);
                    intent.putExtra("package_id", "com.lordevik.shake.kashake.deckpkg1");
                    intent.putExtra("package_name", "KARA SHAKE Deck + 20");
                	// Request code 3 marks the store result, which onActivityResult skips; it
                	// treats every other code as a Twitter auth result.
                	startActivityForResult(intent,3);
                    break;
                }
                case R.id.gameresult_img_bonuscard1:
                {
                    btnCardTapped(1);
                    break;
                }
                case R.id.gameresult_img_bonuscard2:
                {
                    btnCardTapped(2);
                    break;
                }
                case R.id.gameresult_img_bonuscard3:
                {
                    btnCardTapped(3);
                    break;
                }
                case R.id.gameresult_img_bigBonusCard:
                {
                    // Tapping the enlarged card hides it and reveals all three cards. When no card
                    // object has been obtained, downLoadFlag is reset so a later card tap can run
                    // the flip again.
                    if(mBigBonusCard.getVisibility() != View.INVISIBLE)
                    {
                        mBigBonusCard.setVisibility(View.GONE);
                        
                        try {
                            if(mBonusCardJSONObj == null){
                                downLoadFlag = true;
                                // This break leaves the switch and skips the reveal.
                                break;
                            }
                            
                            // The tapped slot always gets card 0 and plays its frame animation.
                            // For example, if slot 2 was tapped, slot 2 shows card 0, slot 1 card
                            // 1 and slot 3 card 2.
                            if(bSelCardChecked_1) {
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("image"), mBonusCard1);
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(1).getString("image"), mBonusCard2);
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(2).getString("image"), mBonusCard3);
                                
                                AnimationView mAnimCardFrame = new AnimationView();
                                mAnimCardFrame.setFrameAnimation("GameResult", GameResultActivity.this, mBonusAniCard1, "", 100);
                                mAnimCardFrame.startFrameAnimation();
                            } else if(bSelCardChecked_2) {
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("image"), mBonusCard2);
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(1).getString("image"), mBonusCard1);
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(2).getString("image"), mBonusCard3);
                                
                                AnimationView mAnimCardFrame = new AnimationView();
                                mAnimCardFrame.setFrameAnimation("GameResult", GameResultActivity.this, mBonusAniCard2, "", 100);
                                mAnimCardFrame.startFrameAnimation();
                            } else if (bSelCardChecked_3) {
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("image"), mBonusCard3);
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(1).getString("image"), mBonusCard2);
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(2).getString("image"), mBonusCard1);
                                
                                AnimationView mAnimCardFrame = new AnimationView();
                                mAnimCardFrame.setFrameAnimation("GameResult", GameResultActivity.this, mBonusAniCard3, "", 100);
                                mAnimCardFrame.startFrameAnimation();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Resets the per-screen state. onCreate calls it before wiring the views, because
     * setResultScreen and the handlers use mDeviceUtils, mDownloadUtils and the flags set here.
     */
    public void init()
    {
        grade                    = 0.0f;
        useCard                 = -1;
        
        // Starts true so the first qualifying card tap can begin the flip.
        downLoadFlag            = true;
        isConnectedFlag         = true;

        bSelCardChecked_1       = false;
        bSelCardChecked_2       = false;
        bSelCardChecked_3       = false;
        
        facebook = new Facebook();
        
        mDeviceUtils = new DeviceUtils();
        mDownloadUtils = new DownloadUtils(getApplicationContext());
        
        totalScore = 0;
        bonus_score = 0;

        mNotConnectDialogFlag = true;
        mRankingUpdateDialogFlag = true;
        mBonusCardJSONObj = null;
        
        AutoUpdateFlag = PreferenceManager.sharedPreferenceManager().getAutoRankPreference();
        
        mAnimation = new Animation(this);
        
        // Reads the previously selected song from StaticInfo and calls get_objSelJSON on it, so a
        // null _Ssong throws here.
        _song = StaticInfo.sharedStaticInfo()._Ssong;
        _jsonObject = _song.get_objSelJSON();
    }
	
	/**
	 * Builds the screen and multiplies the shared score by the play-mode weights. It then either
	 * requests bonus cards from the server (positive difficulty) or shows the result with the
	 * cards disabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // On check_gal3 devices the in-game music is only paused; the BGM loop restarts it later.
        if(StaticInfo.sharedStaticInfo().check_gal3)
        {
        	BSGameSound.bsGameSound.mplayGameBGM.pause();
        }
        Application.context = this;

        // Destroy is the default, so unless a button or Back changes the status, onDestroy
        // releases the sound engine.
        BSGameOption.bsGameOption.status = GameStatus.Destroy;
		setContentView(R.layout.shake_gameresult);
		
        init();
        
        mGrade = (ImageView)findViewById(R.id.gameresult_img_gamegrade);
        mGrade.setVisibility(View.INVISIBLE);
        
        mBonusCard1 = (iMageButton)findViewById(R.id.gameresult_img_bonuscard1);
        mBonusCard1.setDisableResource(R.drawable.card_img_cardx);
        mBonusCard1.setOnClickListener(buttonTouchListener);

        mBonusCard2 = (iMageButton)findViewById(R.id.gameresult_img_bonuscard2);
        mBonusCard2.setDisableResource(R.drawable.card_img_cardx);
        mBonusCard2.setOnClickListener(buttonTouchListener);

        mBonusCard3 = (iMageButton)findViewById(R.id.gameresult_img_bonuscard3);
        mBonusCard3.setDisableResource(R.drawable.card_img_cardx);
        mBonusCard3.setOnClickListener(buttonTouchListener);
        
        mBigBonusCard = (iMageButton)findViewById(R.id.gameresult_img_bigBonusCard);
        mBigBonusCard.setOnClickListener(buttonTouchListener);
        
        mBonusAniCard1 = (ImageView)findViewById(R.id.gameresult_img_anicard1);
        mBonusAniCard2 = (ImageView)findViewById(R.id.gameresult_img_anicard2);
        mBonusAniCard3 = (ImageView)findViewById(R.id.gameresult_img_anicard3);
        
        mfullDeck = (iMageButton)findViewById(R.id.gameresult_iMgbtn_deckfull);
		mfullDeck.setOnClickListener(buttonTouchListener);
		
        mGameSpeed = (ImageView)findViewById(R.id.gameresult_img_gamespeed);

        mMirror = (ImageView)findViewById(R.id.gameresult_img_mirror);
        mHidden = (ImageView)findViewById(R.id.gameresult_img_hidden);

        miMgbtnRetry = (iMageButton) findViewById(R.id.gameresult_iMgbtn_retry);
        miMgbtnRetry.setOnClickListener(buttonOnClickListener);
        
        miMgbtnRankingUpdate = (iMageButton) findViewById(R.id.gameresult_iMgbtn_update);
        miMgbtnRankingUpdate.setOnClickListener(buttonOnClickListener);
        miMgbtnRankingUpdate.setEnabled(true);

        miMgbtnPlayList = (iMageButton) findViewById(R.id.gameresult_iMgbtn_playlist);
        miMgbtnPlayList.setOnClickListener(buttonOnClickListener);

        miMgFaceBook = (iMageButton) findViewById(R.id.gameresult_iMgbtn_facebook);
        miMgFaceBook.setOnClickListener(buttonOnClickListener);

        miMgTwitter  = (iMageButton) findViewById(R.id.gameresult_iMgbtn_twitter);
        miMgTwitter.setOnClickListener(buttonOnClickListener);

        miMgBack = (iMageButton) findViewById(R.id.btnGameResultBack);
        miMgBack.setOnClickListener(buttonOnClickListener);
        miMgBack.setEnabled(true);
        
      mCardProgressLoadingLayout = (RelativeLayout) findViewById(R.id.shake_gameresult_cardloading_progress_layout);
      // The loading overlay stays up until a server reply or a failure hides it; without a card
      // request it is hidden further down.
      mCardProgressLoadingLayout.setVisibility(View.VISIBLE);
        
        options = BSGameOption.bsGameOption;
        values = BSGameValues.bsGameValues;
        
        // Both raw copies must be taken before the multipliers below change the shared score in
        // place.
        dummyScore = BSGameValues.bsGameValues.score;
        dummyScore2 = BSGameValues.bsGameValues.score;

        totalScore = BSGameValues.bsGameValues.score;
        PLog.d(TAG, "init TotalScore : "+totalScore);
        
        // The weights compound, and each step truncates to int. For example, 10000 at speed 2
        // becomes 10500, and hidden then makes it 13650. Speeds other than 1, 2, 4 or 8 leave the
        // score unchanged.
        switch (options.gameSpeed) {
           case 1:
              BSGameValues.bsGameValues.score *= 1;
              break;
           case 2:
              BSGameValues.bsGameValues.score =  (int) (BSGameValues.bsGameValues.score * 1.05);
              break;
           case 4:
              BSGameValues.bsGameValues.score = (int) (BSGameValues.bsGameValues.score * 1.15);
              break;
           case 8:
              BSGameValues.bsGameValues.score = (int) (BSGameValues.bsGameValues.score * 1.3);
              PLog.d(TAG, "8배");
              break;
           default:
              break;
        }
        
        // The mirror weight depends on select: 1 gives ×1.4, 2 gives ×1.15, and any other value
        // adds nothing.
        if (options.isMirror)
        {
           if(options.select==1)
              BSGameValues.bsGameValues.score = (int) (BSGameValues.bsGameValues.score * 1.4);
           else if(options.select==2)
              BSGameValues.bsGameValues.score = (int)(BSGameValues.bsGameValues.score * 1.15);
        }
        
        if (options.isHidden)
        {
           BSGameValues.bsGameValues.score = (int) (BSGameValues.bsGameValues.score * 1.3);
        }
        // 히든 미러 게임방식에 따라 스코어가 바뀜
        
        if(BSGameOption.bsGameOption.mCardInfo != null)
        {
        	// The inserted card's multiplier is parsed from its score string; a non-numeric string
        	// throws NumberFormatException out of onCreate.
        	float cardBonusScore = Float.parseFloat(BSGameOption.bsGameOption.mCardInfo.getCardScore());
        	BSGameValues.bsGameValues.score = (int) (BSGameValues.bsGameValues.score * cardBonusScore);
            PLog.d(TAG, "Bonus Card Score : "+cardBonusScore);
        }
        
        // 난이도 설정
        if(options.difficulty > 0) {
            // The card request runs off the main thread and writes grade, options and values on
            // this activity. Its reply comes back through the two Handler fields, which were
            // created with the activity and so run on the main thread.
            new Thread(){
              String sGrade;
              private String playMode;
              private String merge;

              @Override
            public void run() {
                 options = BSGameOption.bsGameOption;
                 values = BSGameValues.bsGameValues;
                 
                 MultipartPostHelper post = new MultipartPostHelper();
                 post.tag = "GetCardAction";
                 
                 
                 // This is float division, so 195 of 200 judged notes gives 97.5. With no judged
                 // notes, 0/0 gives NaN, which fails every comparison below and falls through to
                 // F.
                 grade = (float)(values.countOfGreat+values.countOfGood) 
                       / (values.countOfBad + values.countOfGood+values.countOfGreat + values.countOfMiss)
                       * 100;

                 // Same thresholds as the grade image chosen in setResultScreen.
                 if(grade >= 99) {
                    sGrade = "S";
                 } else if(grade >= 95) {
                    sGrade = "A";
                 }else if(grade >= 90) {
                    sGrade = "B";
                 }else if(grade >= 85) {
                    sGrade = "C";
                 }else if(grade >= 70) {
                    sGrade = "F";
                 }else {
                    sGrade = "F";
                 }
                 
               
                 String cardUid = null;
              
                 if (options.mCardInfo == null){
                    // EMPTY is sent in place of a card uid when no card was inserted.
                    cardUid = "EMPTY";
                 } else {
                	 cardUid = options.mCardInfo.getCardGetUID();
                 }
                 
                 // The play mode is speed, hidden and mirror, each followed by a bar, for example
                 // 2|true|false|.
                 playMode = "";
                 
                 playMode += String.valueOf(BSGameOption.bsGameOption.gameSpeed)+"|";//속도
                 playMode += BSGameOption.bsGameOption.isHidden+"|";//히든
                 playMode += BSGameOption.bsGameOption.isMirror+"|";//미러
                 
                 merge = "";
                 
                 try {
                    // The check value is the MD5 hex of T, the adjusted score, sC, the raw score,
                    // A and the account id; for example, scores 13650 and 10000 hash
                    // T13650sC10000A followed by the id. If hashing throws, the plain text ending
                    // in Aerror is sent instead.
                    merge = getMD5("T"+ values.score +"sC" +dummyScore2 + "A" + StaticInfo.sharedStaticInfo().AccountUID);
                 } catch (Exception e) {
                    merge = "T"+ values.score +"sC"+ dummyScore2 +"Aerror";
                 }
                 
                 post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);

                 ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
            	   
                 String AccountUID = ""; 
            	 try {
            		 AccountUID = StaticInfo.sharedStaticInfo().AccountUID; 
            		 dict.add(new BasicNameValuePair("accountuid", AccountUID));
                     
                     dict.add(new BasicNameValuePair("mscode", "KAR"));
                     dict.add(new BasicNameValuePair("playmode",         playMode));
                     // A trackInfo without songuid throws JSONException here, so nothing is sent
                     // and no handler hides the loading overlay.
                     dict.add(new BasicNameValuePair("trakuid",          BSGameOption.bsGameOption.trackInfo.getString("songuid")));
                     dict.add(new BasicNameValuePair("difficulty",          BSGameOption.bsGameOption.getDiff()));
                     dict.add(new BasicNameValuePair("carduid",          cardUid));//uid가 엠티면 uid도엠티
                     // score2 carries the adjusted score, score the raw one, and score3 the check
                     // value.
                     dict.add(new BasicNameValuePair("score2",           ""+values.score));
                     dict.add(new BasicNameValuePair("grade",            ""+grade));
                     dict.add(new BasicNameValuePair("select",           ""+BSGameOption.bsGameOption.select));
                     dict.add(new BasicNameValuePair("failed",           ""+BSGameOption.bsGameOption.accomplish));
                     dict.add(new BasicNameValuePair("score",            ""+dummyScore2));
                     dict.add(new BasicNameValuePair("score3",           merge));
                     post.send("mscard_result_a.do", dict);
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
                 
                
              }}.start();
            
            // Called right away on the main thread, so the result animates while the card request
            // is still pending.
            setResultScreen(true);
        }else{
            mCardProgressLoadingLayout.setVisibility(View.GONE);
            setResultScreen(false);
        }
	}
	/**
	 * Fills and animates the result views from the shared singletons; getCard false disables the
	 * three cards up front. It also decides card eligibility, may start an automatic rank update,
	 * starts the music loop and compares the score against the local best.
	 */
	private void setResultScreen(boolean getCard)
	{
        if(!getCard)
        {
            findViewById(R.id.gameresult_img_bonuscard1).setEnabled(false);
            findViewById(R.id.gameresult_img_bonuscard2).setEnabled(false);
            findViewById(R.id.gameresult_img_bonuscard3).setEnabled(false);
        }
	    
	    BSGameOption option 	  = BSGameOption.bsGameOption;
	    BSGameValues   values      = BSGameValues.bsGameValues;
	    
	    // Computed again here on the main thread, because the card thread may not have set grade
	    // yet.
	    grade = (float)(values.countOfGreat+values.countOfGood) / (values.countOfBad + values.countOfGood+values.countOfGreat + values.countOfMiss) * 100;
	    
	    // Without mobile data or Wi-Fi the cards are disabled and the connection flag cleared, so
	    // card taps do nothing.
	    if (!mDeviceUtils.is3GConnection() && !mDeviceUtils.isWifiConnection()){
	       mBonusCard1.setEnabled(false);
	       mBonusCard2.setEnabled(false);
	       mBonusCard3.setEnabled(false);
	       PLog.d(TAG, "SetResult 2 set cradx");
         isConnectedFlag = false;
	    }else{
	       // 난이도 설정중에 85퍼 이상으로 Accomplish 했을시에만 보너스 카드 받을수 있게
	        if(grade >= 85 && option.accomplish != 0){
		          // Card backs appear only when online, the grade is at least 85 and the song was
		          // completed (accomplish non-zero).
		          mBonusCard1.setImageResource(R.drawable.card_img_cardback);
		          mBonusCard2.setImageResource(R.drawable.card_img_cardback);
		          mBonusCard3.setImageResource(R.drawable.card_img_cardback);
	       }else{
	          mBonusCard1.setEnabled(false);
	          mBonusCard2.setEnabled(false);
	          mBonusCard3.setEnabled(false);
	          PLog.d(TAG, "SetResult 1 set cradx");
            isConnectedFlag = false;
	       }
	    }
	    
	    // accomplish 0 forces the F image whatever the ratio.
	    if(BSGameOption.bsGameOption.accomplish == 0){
	          mGrade.setImageResource(R.drawable.img_grade_f);
	    }else{
	       // Thresholds are 99 for S, 95 for A, 90 for B and 85 for C, with F below that; for
	       // example, 92.0 shows B.
	       if(grade >= 99) {
	             mGrade.setImageResource(R.drawable.img_grade_s);
	          } else if(grade >= 95) {
	             mGrade.setImageResource(R.drawable.img_grade_a);
	          }else if(grade >= 90) {
	             mGrade.setImageResource(R.drawable.img_grade_b);
	          }else if(grade >= 85) {
	             mGrade.setImageResource(R.drawable.img_grade_c);
	          }else if(grade >= 70) {
	             mGrade.setImageResource(R.drawable.img_grade_f);
	          }else {
	             mGrade.setImageResource(R.drawable.img_grade_f);
	          }
	    }
	    
	    mInsertCard = (ImageView)findViewById(R.id.shake_result_img_InsertCard);
	    mInsertCard.setVisibility(View.INVISIBLE);
	    
	    try{
	        if(option.mCardInfo != null){
	            // Loads the inserted card's big image into the insert view, which stays hidden
	            // until its delayed animation.
	            String InsertCardUrl = option.mCardInfo.getJSONObject().getString("big_image");
	             DownloadUtils mDataUtils  		= new DownloadUtils(GameResultActivity.this);
	             mDataUtils.setNetImage(InsertCardUrl, mInsertCard);
	        }
	    } catch(JSONException e){
	        e.printStackTrace();
	    }
	    
        mSongName = (TextView)findViewById(R.id.gameresult_txt_songname);
        mSongName.setText(option.songName);
        
        mMaxCombo = (TextView)findViewById(R.id.gameresult_txt_Maxcombo);
        mMaxCombo.setText(values.maxCombo+"");
        
        mPerfect = (TextView)findViewById(R.id.gameresult_txt_Perfect);
        // The labels are shifted one step: Perfect shows countOfGreat, Great shows countOfGood and
        // Good shows countOfBad.
        mPerfect.setText(values.countOfGreat+"");
        
        mGreat = (TextView)findViewById(R.id.gameresult_txt_Great);
        mGreat.setText(values.countOfGood+"");
        
        mGood = (TextView)findViewById(R.id.gameresult_txt_Good);
        mGood.setText(values.countOfBad+"");
        
        mMiss = (TextView)findViewById(R.id.gameresult_txt_Miss);
        mMiss.setText(values.countOfMiss+"");
        
        mScore = (TextView)findViewById(R.id.gameresult_txt_score);
        // Starts with the raw total; a delayed task below replaces it with the adjusted score.
        String mStrScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(totalScore));
        mScore.setText(mStrScore);
        mScore.setVisibility(View.INVISIBLE);

        mBonusScorePlus = (TextView)findViewById(R.id.gameresult_txt_plus);
        mBonusScorePlus.setVisibility(View.INVISIBLE);
        
        mBonusScore = (TextView)findViewById(R.id.gameresult_txt_bonusscore);
        mBonusScore.setVisibility(View.INVISIBLE);
        
        mGameSpeed = (ImageView)findViewById(R.id.gameresult_img_gamespeed);
        if(BSGameOption.bsGameOption.gameSpeed==1)
        {
        	mGameSpeed.setImageResource(R.drawable.gameresult_img_x1);
        }
        else if(BSGameOption.bsGameOption.gameSpeed==2)
        {
        	mGameSpeed.setImageResource(R.drawable.gameresult_img_x2);
        }
        else if(BSGameOption.bsGameOption.gameSpeed==4)
        {
        	mGameSpeed.setImageResource(R.drawable.gameresult_img_x4);
        }
        else if(BSGameOption.bsGameOption.gameSpeed==8)
        {
        	mGameSpeed.setImageResource(R.drawable.gameresult_img_x8);
        }
        
        
        // Difficulty -2 never auto-updates, and the block below disables its update and share
        // buttons.
        if(PreferenceManager.sharedPreferenceManager().getAutoRankPreference() && option.difficulty != -2) {
        	rankUpdateTapped();
        }
        
        if(option.difficulty == -2) {
    	findViewById(R.id.gameresult_iMgbtn_twitter).setEnabled(false);
    	findViewById(R.id.gameresult_iMgbtn_facebook).setEnabled(false);
    	findViewById(R.id.gameresult_iMgbtn_update).setEnabled(false);
        }

	    isSet = true;
	    
	    // The loop handler calls BGM and re-posts itself every 30 s while mHandlerTimer is
	    // non-null; onPause nulls the field to end it.
	    int time = 30000;
	    mHandlerTimer = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	BGM.run();

				if(mHandlerTimer != null)
				{
					sendEmptyMessageDelayed(0, time);
				}
			}
		};
	    // After 2.5 s the shown score changes from the raw total to the multiplied shared score.
	    mHandlerTimer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String mStrScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(BSGameValues.bsGameValues.score));
                mScore.setText(mStrScore);
                
            }
        }, 2500);
	    
	    if(mHandlerTimer != null)
		{
			// Starts the music loop at once.
			mHandlerTimer.sendEmptyMessageDelayed(0, 0);
		}
	    
	    // Base delay for the grade animation; it rises by 500 when an insert card is shown, so the
	    // grade comes after the card.
	    int mTime = 1500;
        // Timeline from here: speed badge at once, mirror at 1 s, hidden at 1.5 s, insert card at
        // 2 s, grade at 2 s or 2.5 s, score at 1 s and bonus at 1.5 s. Reassigning ani.h does not
        // cancel earlier posts, because each Handler keeps its own queued task.
        final Animation ani = new Animation(this);
        ani.setInterpolator(Animation.Accelelator.accelerate_interpolator);
        ani.setScale(2, 2);
        ani.setDuration(500);
        ani.start(mGameSpeed);
		
		if(option.isMirror) {
			ani.h = new Handler();
			
			ani.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation ani1 = new Animation(GameResultActivity.this);
					ani1.setInterpolator(Animation.Accelelator.accelerate_interpolator);
					ani1.setScale(2, 2);
					ani1.setDuration(500);
					ani1.start(mMirror);
					mMirror.setImageResource(R.drawable.gameresult_img_mirror);
				}
			}, 1000);
		}
		if(option.isHidden) {
			ani.h = new Handler();
			ani.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHidden.setVisibility(View.VISIBLE);
					Animation ani1 = new Animation(GameResultActivity.this);
					ani1.setInterpolator(Animation.Accelelator.accelerate_interpolator);
					ani1.setScale(2, 2);
					ani1.setDuration(500);
					ani1.start(mHidden);
					mHidden.setImageResource(R.drawable.gameresult_img_hidden);
				}
			}, 1500);
		}
		if(option.mCardInfo != null) {
			ani.h = new Handler();
			ani.h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Animation ani2 = new Animation(GameResultActivity.this);
					ani2.setInterpolator(Animation.Accelelator.accelerate_interpolator);
					ani2.setScale(2, 2);
					ani2.setDuration(500);
					ani2.start(mInsertCard);
					mInsertCard.setVisibility(View.VISIBLE);
				}
			}, 2000);
			mTime += 500;
		}
	
		ani.h = new Handler();
		ani.h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Animation ani2 = new Animation(GameResultActivity.this);
				ani2.setInterpolator(Animation.Accelelator.accelerate_interpolator);
				ani2.setScale(2, 2);
				ani2.setDuration(500);
				ani2.start(mGrade);
				mGrade.setVisibility(View.VISIBLE);
			}
		}, (mTime+500));
		
		ani.h = new Handler();
		ani.h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Animation ani2 = new Animation(GameResultActivity.this);
				ani2.setInterpolator(Animation.Accelelator.accelerate_interpolator);
				ani2.setScale(2 , 2);
				ani2.setDuration(500);
				ani2.start(mScore);
				mScore.setVisibility(View.VISIBLE);
			}
		}, 1000);
		
		// The local best score is looked up by select, difficulty and song uid.
		DataBaseHelper sqlite =  new DataBaseHelper(this);
		
	    try {
			PLog.v(TAG, "Bonus T&F :"+(sqlite.getDataFromResult(option.select, option.difficulty, option.trackInfo.getString("songuid")) < BSGameValues.bsGameValues.score));
			PLog.v(TAG, "Bonus :"+sqlite.getDataFromResult(option.select, option.difficulty, option.trackInfo.getString("songuid")));
			// Only a new best shows a bonus and saves the result; for example, a stored 12000
			// against 13650 gives a bonus of 1650. A tie or a lower score changes nothing.
			if ((sqlite.getDataFromResult(option.select, option.difficulty, option.trackInfo.getString("songuid")) < BSGameValues.bsGameValues.score ))
			{
				//if BonusScore Set Insert!
				bonus_score = (BSGameValues.bsGameValues.score - sqlite.getDataFromResult(option.select, option.difficulty, option.trackInfo.getString("songuid")));
				String mStrBonusScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(bonus_score));
				mBonusScore.setText(mStrBonusScore);
				PLog.v(TAG, "Bonus");
				try {
		            // Save failures are only logged, so the bonus is still shown.
		            boolean check_setResult = sqlite.setDataFromResult(BSGameValues.bsGameValues, BSGameOption.bsGameOption);
		            
		            PLog.d(TAG, "Check_SetResult (Database) : "+check_setResult);
				} catch (SQLException e) {
					PLog.d(TAG, "Datbase Exeption"+e);
				} catch (JSONException e){
				    PLog.d(TAG, "JSONException : "+e);
				}
				
				ani.h = new Handler();
				ani.h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Animation ani2 = new Animation(GameResultActivity.this);
						ani2.setInterpolator(Animation.Accelelator.accelerate_interpolator);
						ani2.setScale(2 , 2);
						ani2.setDuration(500);
						ani2.start(mBonusScore);
						mBonusScore.setVisibility(View.VISIBLE);
						mBonusScorePlus.setVisibility(View.VISIBLE);
						PLog.v(TAG,"Bonus__");
					}
				}, 1500);
			}
		} catch (JSONException e) {
			PLog.v(TAG, "Exception");
		}
	}
	
	/**
	 * Receives server replies on the main thread, branching on the tag set on the post helper:
	 * GetCardAction is the card request, and any other tag is handled as a rank update.
	 */
	Handler didReceiveResponse = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String tag = msg.getData().getString("tag");
            
            if("GetCardAction".equals(tag))
            {
               mCardProgressLoadingLayout.setVisibility(View.GONE);
               try {
                  
               JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
               
               // OK stores the card list for the flip sequence, and NOTENOUGHDECK swaps the three
               // cards for the deck-full store button. Any other code leaves the cards unchanged.
               if (json.getString("code").equals("OK"))
               {
                  mBonusCardJSONObjArray = json.getJSONArray("value");
                  
               } 
               else if (json.getString("code").equals("NOTENOUGHDECK"))
               {
                  mfullDeck.setVisibility(View.VISIBLE);
                  mBonusCard1.setVisibility(View.GONE);
                   mBonusCard2.setVisibility(View.GONE);
                   mBonusCard3.setVisibility(View.GONE);
                  PLog.d(TAG, "NO DECK");
               }
            } catch (JSONException e) {
               e.printStackTrace();
               PLog.d(TAG, "JSONException : "+e);
            }
            }
            else
            {
                try {
                    JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
                    
                    if (json.getString("code").equals("OK"))
                    {
                       // A successful rank update leaves the button in its done state and
                       // disabled. The dialog appears only when auto-rank is off, and at most
                       // once.
                       miMgbtnRankingUpdate.setImageResource(R.drawable.gameresult_btn_update_s);
                       miMgbtnRankingUpdate.setEnabled(false);
                       if(!AutoUpdateFlag && mRankingUpdateDialogFlag) {
                    	   showRankingUpdateAlertDialog();
                       }
                    } 
                 } catch (JSONException e) {
                    e.printStackTrace();
                 }
                
            }
        }
    };
    
    /**
     * Runs when a request fails. Both branches hide the overlay, disable the cards and show the
     * no-connection dialog, but only a failed card request clears isConnectedFlag.
     */
    Handler didNotReceiveResponse = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	mCardProgressLoadingLayout.setVisibility(View.GONE);
            String tag = msg.getData().getString("tag");
            if("GetCardAction".equals(tag))
            {
                mBonusCard1.setEnabled(false);
                mBonusCard2.setEnabled(false);
                mBonusCard3.setEnabled(false);
                PLog.d(TAG, "didNotReceive set cradx");
                isConnectedFlag = false;
                NotConnectAlertDialog();
            }else{
                mBonusCard1.setEnabled(false);
                mBonusCard2.setEnabled(false);
                mBonusCard3.setEnabled(false);
                PLog.d(TAG, "didNotReceive set cradx");
                NotConnectAlertDialog();
            }
        }
    };
    
	/**
	 * Starts the card flip for slot 1, 2 or 3 when the song was completed, the grade is at least
	 * 85 and the connection flag holds. The slot flag is set on every such tap, but the flip
	 * starts only while downLoadFlag is true.
	 */
	public void btnCardTapped(int mTouchCardNum)
    {
        int[] mPrePoint 		= new int[2];
        
        if(options.accomplish != 0 && grade >= 85 && isConnectedFlag) {
    	
        switch (mTouchCardNum) {
            case 1:
                mBonusCard1.getLocationOnScreen(mPrePoint);
                bSelCardChecked_1 = true;
                break;
            case 2:
                mBonusCard2.getLocationOnScreen(mPrePoint);
                bSelCardChecked_2 = true;
                break;
            case 3:
                mBonusCard3.getLocationOnScreen(mPrePoint);
                bSelCardChecked_3 = true;
                break;
            default:
                break;
        }
    	
        if(downLoadFlag){
            // frame restarts at 0 so the flip runs all four half-turns.
            frame = 0;
        	handler.sendEmptyMessage(1);
        }
        }
    }
    
    /**
     * Half-turn counter for the flip sequence; each half-turn advances it once, and the sequence
     * stops when it reaches 4.
     */
    int frame;
    /**
     * Each message runs two scale animations on the enlarged card in turn, and the second re-sends
     * the message until frame reaches 4. Durations follow 300·(sin(frame·π/4)+1) truncated to
     * long, which gives 300, 512, 600 and 512 ms for frames 0 to 3.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Animation mBonusCardAni 		= new Animation(GameResultActivity.this);
            
            mBigBonusCard.setVisibility(View.VISIBLE);
            //Set Scale->X, Y
            mBonusCardAni.setScale(0.0f, 1.0f, 1.0f, 1.0f);
            
            //Animation Interpolation, Duration Setting
            mBonusCardAni.setInterpolator(Animation.Accelelator.decelerate_interpolator);
            mBonusCardAni.setDuration((long)(300 * (Math.sin(((frame++ * Math.PI) / 4)) + 1.0)));     //Set Duration
            mBonusCardAni.setAnimationListener(new AnimationListener() {
                @Override public void onAnimationStart(android.view.animation.Animation animation) {}
                @Override public void onAnimationRepeat(android.view.animation.Animation animation) {}
                @Override
                public void onAnimationEnd(android.view.animation.Animation animation)
                {
                    Animation ani = new Animation(GameResultActivity.this);
                    
                    mBigBonusCard  = (iMageButton) findViewById(R.id.gameresult_img_bigBonusCard);
                    
                    // frame equals 3 only after the first half of the second message. The won
                    // card's big image is requested then, and downLoadFlag is cleared afterwards
                    // in every case.
                    if(frame == 3)
                    {
                        try {
                            mBonusCardJSONObj = mBonusCardJSONObjArray.getJSONObject(0);
                            if(mBonusCardJSONObj !=null){
                                mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("big_image"), mBigBonusCard);
                            }else{
                                downLoadFlag = true;
                            }
                        } catch (NullPointerException npe) {
                            downLoadFlag = true;
                        } catch (JSONException e) {
                            mBonusCard1.setEnabled(false);
                            mBonusCard2.setEnabled(false);
                            mBonusCard3.setEnabled(false);
                            PLog.d(TAG, "didNotReceive set crad Json Error");
                            NotConnectAlertDialog();
                            PLog.d(TAG, "didNotReceive set crad Json Error");
                            isConnectedFlag = false;
                        } catch (Exception e) {
                        }
                        downLoadFlag = false;
                    }
                    
                    ani.setScale(1.0f, 0.0f, 1.0f, 1.0f);
                    ani.setDuration((long)(300 * (Math.sin(((frame++ * Math.PI) / 4)) + 1.0)));//Set Duration
                    ani.setInterpolator(Animation.Accelelator.decelerate_interpolator);
                    ani.setAnimationListener(new AnimationListener() {
                        @Override public void onAnimationStart(android.view.animation.Animation animation) {}
                        @Override public void onAnimationRepeat(android.view.animation.Animation animation) {}
                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            // Stops once frame reaches 4, so the handler gets two messages in all.
                            if(frame < 4) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    ani.start(mBigBonusCard);
                }
            });
            mBonusCardAni.start(mBigBonusCard);
        }
    };
    
    /**
     * Enables the back button again, restarts the music on check_gal3 devices and restarts the
     * music loop if the timer still exists.
     */
    @Override
	protected void onResume()
	{
		super.onResume();
		
		if(miMgBack != null)
		{
			miMgBack.setEnabled(true);
		}
		
		if(StaticInfo.sharedStaticInfo().check_gal3)
        {
			BSGameSound.bsGameSound.mplayGameBGM.start();
        }
		
		if(mHandlerTimer != null)
		{
			mHandlerTimer.sendEmptyMessageDelayed(0, 0);
		}
	}
	
	/**
	 * Rewinds and pauses the music on check_gal3 devices, ends the music loop by dropping the
	 * timer, and dismisses any dialog that was created.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (BSGameSound.bsGameSound != null && StaticInfo.sharedStaticInfo().check_gal3)
		{
			BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
            BSGameSound.bsGameSound.mplayGameBGM.pause();
		}
		
		if(mHandlerTimer != null)
		{
			// After this, onResume no longer restarts the loop, because it checks the same field.
			mHandlerTimer = null;
		}
		
		if (notConnectAlert != null) {
			notConnectAlert.dismiss();
        }

        if (rankUpdateSuccessAlert != null) {
        	rankUpdateSuccessAlert.dismiss();
        }
    }
	
	/**
	 * The sound engine is released only for Destroy or PlayList status. The inserted card is
	 * cleared so it does not carry over into the next play.
	 */
	@Override
	protected void onDestroy()
	{
        if((BSGameOption.bsGameOption.status == GameStatus.Destroy 
				|| BSGameOption.bsGameOption.status == GameStatus.PlayList)
				&& BSGameSound.bsGameSound != null)
		{
			BSGameSound.bsGameSound.destroy();
        }
	    super.onDestroy();
	    
	    if (options.mCardInfo != null) {
            options.mCardInfo = null;
        }
	    
	    if(adView != null) {
	        adView.destroy();
	    }

	}	
	
	/**
	 * Back behaves like the playlist button: it sets PlayList status, reloads the song list and
	 * destroys the sound engine.
	 */
	@Override
	public void onBackPressed()
	{
        BSGameOption.bsGameOption.status = GameStatus.PlayList;
        SongMessager.getInstance().reloadSong();
        if(BSGameSound.bsGameSound != null)
            BSGameSound.bsGameSound.destroy();
        super.onBackPressed();
	}


	/**
	 * Posts the adjusted score, account id, raw score and check value to the rank endpoint on a
	 * background thread. The reply goes to the non-card branch of didReceiveResponse, because the
	 * tag is not GetCardAction.
	 */
	private void rankUpdateTapped() {
	    new Thread(){
	        private String merge;
	        
	        public void run(){
	            MultipartPostHelper post = new MultipartPostHelper();
	            post.tag = "RankUpdateAction";
	            merge = "";

	            try
	            {
	            merge = getMD5("T"+ BSGameValues.bsGameValues.score +
	                  "sC"+ dummyScore2 + 
	                  "A" + StaticInfo.sharedStaticInfo().AccountUID);
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	                // The fallback sends the plain text with a bar between the two score parts.
	                merge = "T"+ BSGameValues.bsGameValues.score +
	                      "|"+
	                      "sC"+ dummyScore2 +
	                      "A" + StaticInfo.sharedStaticInfo().AccountUID;
	            }
	            
	            post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
	            
	            ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
	            dict.add(new BasicNameValuePair("score",            ""+BSGameValues.bsGameValues.score));
	            dict.add(new BasicNameValuePair("accountuid",        StaticInfo.sharedStaticInfo().AccountUID));
	            dict.add(new BasicNameValuePair("score2",           ""+dummyScore2));
	            dict.add(new BasicNameValuePair("score3",           merge));
	            post.send("msrank_update.do", dict);
	    	}
	  }.start();
	  }
	
	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits. Each byte
	 * is masked to 0–255 and single digits are zero-padded, so byte 0x0a becomes 0a.
	 */
	static String getMD5(String str) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(str.getBytes());
        byte[] messageDigest = digest.digest();
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<messageDigest.length; i++) {
           String hexStr = Integer.toHexString(0xFF & messageDigest[i]);
           if(hexStr.length() < 2) {
              sb.append("0").append(hexStr);
           }
           else {
              sb.append(hexStr);
           }
        }
        return sb.toString();
	}


	/**
	 * Builds a new dialog on every call and shows it on a transparent window. A BadTokenException,
	 * thrown when the activity window is gone, is swallowed, and so is a null pointer.
	 */
	protected void NotConnectAlertDialog() {
		try {
				notConnectAlert = new CustomDialog(this, 1, "", null);
			notConnectAlert.setTextDialogMessage(getString(R.string.NOConnection));
			notConnectAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (!notConnectAlert.isShowing()) {
				notConnectAlert.show();
				mNotConnectDialogFlag = false;
			}
		} catch (NullPointerException e) {
			
		} catch (WindowManager.BadTokenException e) {
			
		}
	}
	
	/**
	 * Same pattern for the saved-to-server message; clearing mRankingUpdateDialogFlag keeps later
	 * successful updates from showing it again.
	 */
	protected void showRankingUpdateAlertDialog() {
		try {
				rankUpdateSuccessAlert = new CustomDialog(this, 1, "", null);
        	   rankUpdateSuccessAlert.setTextDialogMessage(getString(R.string.saved_to_server));
        	   rankUpdateSuccessAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	   if (!rankUpdateSuccessAlert.isShowing()) {
				rankUpdateSuccessAlert.show();
				mRankingUpdateDialogFlag = false;
				}
		} catch (NullPointerException e) {
			
		} catch (WindowManager.BadTokenException e) {
			
		}
	}

	/**
	 * Restores a saved token and expiry from this activity's private preferences. Without a valid
	 * session it starts authorization with publish rights and saves the new token on success; with
	 * one, it opens a feed dialog showing the adjusted score. A first-time authorization posts
	 * nothing, so the player taps again to share.
	 */
	protected void FacebookTapped()
	{
	    try {
        	    String score = String.valueOf(BSGameValues.bsGameValues.score);
        	
                String message = "{" +
                		"\"name\" : \"" + "KARA SHAKE" + "\"," +
                		"\"href\" : \"" + "http://social.example/rhythmgame" + "\"," +
                		"\"description\" : \"" + "I just scored " + score + "in KARA SHAKEiPhone Game." + "\"," +
                		"\"media\" : [{" +
                		"\"type\" : \"image\"," +
                		"\"src\" : \"" + "http://api.example/assets/icon100.png" + "\"," +
                		"\"href\" : \"" + "http://social.example/rhythmgame" + "\"" +
                		"}]" +
                		"}"; 
                SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
                String access_token = mPrefs.getString("access_token", null);
                long expires = mPrefs.getLong("access_expires", 0);
                if(access_token != null) {
                    facebook.setAccessToken(access_token);
                }
                if(expires != 0) {
                    facebook.setAccessExpires(expires);
                }
                if(!facebook.isSessionValid()) {
                    facebook.authorize(this, "YOUR_FACEBOOK_APP_ID",
                            new String[] {"publish_stream"}, new DialogListener() {
                                @Override
                                public void onComplete(Bundle values) {
                                    SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
                                    Editor editor = mPrefs.edit();
                                    editor.putString("access_token", facebook.getAccessToken());
                                    editor.putLong("access_expires", facebook.getAccessExpires());
                                    editor.commit();
                                }
                                @Override public void onFacebookError(FacebookError e) {}
                                @Override public void onError(DialogError e) {}
                                @Override public void onCancel() {}
                            });
                } else {               
                    Bundle params = new Bundle(); 

                    params.putString("app_id", "YOUR_FACEBOOK_APP_ID"); 
                    params.putString("name", "KARA SHAKE");
                    params.putString("caption", "KARA SHAKE");
                    params.putString("link", "http://social.example/rhythmgame");
                    params.putString("description", "I just scored " + score + " in KARA SHAKE Android Game.");
                    params.putString("picture", "http://api.example/assets/icon100.png");
                    
                    facebook.dialog(this, "feed", params , new DialogListener() { 
                                     public void onComplete(Bundle values) { 
                                     } 
                                     public void onCancel() { 
                                     } 
                                     public void onError(DialogError e) { 
                                     } 
                                     public void onFacebookError(FacebookError e) { 
                                     } 
                     }); 
                }
                
            } catch (ActivityNotFoundException ex) { 
                // Thrown when the platform finds no activity to handle the request.
                Toast.makeText(this, "Not found Facebook App.", Toast.LENGTH_SHORT).show();
            } 
	}

	/**
	 * Request code 3 (the store) is ignored. Any other code is taken as a Twitter auth result: OK
	 * opens the write dialog with the score, and anything else shows a toast.
	 */
	@Override 
     protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
             if (requestCode == 3) {
             }else{
             
             switch (resultCode) { 
             case RESULT_OK:
                 // 트위터 글쓰기
                 int score = BSGameValues.bsGameValues.score;

                 String _comment = "I just scored " + score + " in KARA SHAKE Android Game.";
                 String _token = PreferenceManager.sharedPreferenceManager().getTwitterToken();
                 String _tokenSecret = PreferenceManager.sharedPreferenceManager().getTwitterSecret();
                 TwitterWrite twrite = new TwitterWrite(this, _token, _tokenSecret, _comment);
                 twrite.show();
                 break; 
             default: 
                 Toast.makeText(this, "fail to Auth.", Toast.LENGTH_SHORT).show();
                 break; 
             } 
         }
	} 

	/**
	 * An empty token or secret opens the login dialog; otherwise the write dialog opens with the
	 * score and hashtag. equals is called on both stored values, so neither may be null.
	 */
	protected void TwitterTapped()
	{
	    // 트위터 로그인 및 글쓰기
	    String _token = PreferenceManager.sharedPreferenceManager().getTwitterToken();
        String _tokenSecret = PreferenceManager.sharedPreferenceManager().getTwitterSecret();
        
        
	    if(_token.equals("") || _tokenSecret.equals("")) {
            
            TwitterActivity twitterDialog = new TwitterActivity(this);
            twitterDialog.show();
            
        } else {
            int score = BSGameValues.bsGameValues.score;

            String _comment = "I just scored " + score + " in KARA SHAKE Android Game. #SHAKE http://short.example/x1y2z3";
            
            TwitterWrite twrite = new TwitterWrite(this, _token, _tokenSecret, _comment);
            twrite.show();
        }
	}
	/**
	 * Opens the write dialog with the stored credentials; unlike TwitterTapped, it does not check
	 * whether they are empty.
	 */
	public void TwitterDialog(){
        String _token = PreferenceManager.sharedPreferenceManager().getTwitterToken();
        String _tokenSecret = PreferenceManager.sharedPreferenceManager().getTwitterSecret();
        int score = BSGameValues.bsGameValues.score;
        
        String _comment = "I just scored " + score + " in KARA SHAKE Android Game. #SHAKE http://short.example/x1y2z3";
        
        TwitterWrite twrite = new TwitterWrite(this, _token, _tokenSecret, _comment);
        twrite.show();
	}
}
