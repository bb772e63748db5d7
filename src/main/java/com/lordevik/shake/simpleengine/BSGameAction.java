/*
 * Applies scoring for each judged or missed note to the shared BSGameValues and plays a matching
 * effect through StaticValues. gameEnd closes a round: it sets BSGameOption's status and outcome,
 * pauses and rewinds the game music, then opens GameResultActivity. The static isEnd flag lets
 * gameEnd act only once, and in this class only the no-argument constructor clears it again.
 */
package com.lordevik.shake.simpleengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.play.GameResultActivity;
import com.lordevik.shake.karshake.value.StaticInfo;
import com.lordevik.shake.karshake.value.StaticValues;
import com.lordevik.shake.karshake.value.StaticValues.GameEffectSound;

public class BSGameAction {
	public static boolean isEnd;
	/** The judgements of a played note, from nearest its time to farthest. */
	public static final int GREAT = 1, GOOD = 2, BAD = 3;
	public Context context;
	
	public BSGameAction()
	{
		context = Application.context;
		isEnd = false;
	}
    
	public BSGameAction(Context context)
	{
		
	}

	/**
	 * Any judgement other than GREAT or GOOD scores as BAD. The combo rises before the comparison,
	 * so with combo 4 and maxCombo 4 a hit leaves both at 5.
	 */
	public void calcScore(int judgement)
	{
		BSGameValues values = BSGameValues.bsGameValues;
		if (judgement == GREAT) {
			values.countOfGreat++;
			values.score += 100;
			StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_GOOD);
		} else if (judgement == GOOD) {
			values.countOfGood++;
			values.score += 50;
			StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_NORMAL);
		} else {
			values.countOfBad++;
			values.score += 10;
			StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_BAD);
		}
		values.maxCombo = Math.max(values.maxCombo, ++values.combo);
	}
	public void calcFailScore()
	{
		BSGameValues values = BSGameValues.bsGameValues;
		// A miss resets the combo and costs 10 life; life can drop below zero, and gameEnd treats
		// that as failure.
		values.countOfMiss++;
		values.combo = 0;
		values.life -= 10;
		StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
	}
	public void gameEnd()
	{
		if(!isEnd) {
			isEnd = true;
			System.gc();
			
			// check_gal3 sends the game back to Ready instead of End.
			if(!StaticInfo.sharedStaticInfo().check_gal3)
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.End;
			else
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Ready;
	
			// accomplish is 1 when a time limit is set and 2 otherwise; a negative life then
			// overrides it with 0, while life of exactly 0 does not.
			if(BSGameOption.bsGameOption.limitTime != -1)
				BSGameOption.bsGameOption.accomplish = 1;
			else
				BSGameOption.bsGameOption.accomplish = 2;
			
			if(BSGameValues.bsGameValues.life < 0)
				BSGameOption.bsGameOption.accomplish = 0;
	        
			// Rewinding here makes a later start play from the beginning.
			BSGameSound.bsGameSound.mplayGameBGM.pause();
			BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
			
			// context must be an Activity, because it is cast and finished after the result screen
			// starts; CLEAR_TOP removes any activities above an existing result screen.
			Intent intent = new Intent(context, GameResultActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    context.startActivity(intent);
		    ((Activity)context).finish();
		}
	}
}
