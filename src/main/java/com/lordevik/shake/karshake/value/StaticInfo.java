/*
 * Holds one process-wide instance of device and account state, created lazily by sharedStaticInfo
 * and dropped by dealloc so that the next call builds a fresh one. The constructor runs init,
 * which fills the device IDs from DeviceUtils, takes the model string from Build.MODEL and resets
 * the account fields. The static deviceCheck_ methods read that shared instance. One compares the
 * stored _height with a threshold, and the others test Model_Name against fixed lists of strings.
 * setTextComma is a standalone helper that groups a string's characters in threes.
 */
package com.lordevik.shake.karshake.value;

import android.os.Build;

import com.lordevik.shake.karshake.playlist.SongStorage;
import com.lordevik.shake.utils.DeviceUtils;

import org.json.JSONObject;

public class StaticInfo {
	
	public final String MSCode = "KAR";
	
	/**
	 * Lazily created by sharedStaticInfo and set back to null by dealloc.
	 */
	private static StaticInfo staticInfo = null;
	
	public String referenceUniqueId;	// 고유값
	public String DeviceUID;			// 구버전 UUD
	public String NewDeviceUID;			// 신버젼 UUD
	public String AccountUID;			// Account의 고유값
	public String Model_Name;			//폰 모델명
	public String Nickname;
	/**
	 * Not assigned in this class, so it stays 0 until set elsewhere; deviceCheck_Galaxy3 compares
	 * it with 1000.
	 */
	public int _height;					//해상도 확인 체크
	public long Release;
	public boolean CHANGESYNC;
	public long lastUpdate;	
	public JSONObject accountValues;
	public String mSignature;				// request signature
	public boolean isMultiTouch = true;
	public SongStorage _Ssong;
	/**
	 * Read by BSGameAction.gameEnd to choose the Ready status instead of End.
	 */
	public boolean check_gal3 = false;
	
	public StaticInfo() {
		init();
	}
	
	public static StaticInfo sharedStaticInfo() {
		if (staticInfo == null) {
			staticInfo = new StaticInfo();
		}		
		return staticInfo;
	}

	/**
	 * Walks num from its last character to its first, prepending each one and adding a comma after
	 * every third character counted from the right, e.g. "1234567" gives "1,234,567"; an empty
	 * string gives an empty string.
	 */
	public String setTextComma(String num) {
		String newdata = "";
		int t = 0;

		for(int i=num.length()-1;i>=0;i--) {
			t += 1;
			newdata = num.charAt(i) + newdata;				
			// The i>0 test prevents a leading comma when the length is a multiple of three, so
			// "123" stays "123".
			if(i>0 && t == 3) { t = 0; newdata = "," + newdata; }
		}
		return newdata;
	}
	
	/**
	 * Also usable as a reset: clears the account fields, sets Release to -1, replaces
	 * accountValues with a new empty JSONObject and rereads the device IDs and model.
	 */
	public StaticInfo init() {
		DeviceUID = DeviceUtils.sharedDeviceUtils().getLocalIPAddress();
		NewDeviceUID = DeviceUtils.sharedDeviceUtils().getNewLocalIPAddress();
		AccountUID = null;
		Nickname = null;
		Release = -1;
		accountValues = new JSONObject();
		mSignature = null;
		isMultiTouch = true;
		_Ssong=null;
		Model_Name = Build.MODEL;
		
		return staticInfo;
	}
	
	/**
	 * True while _height is 1000 or less; a fresh instance holds 0, so this holds until _height
	 * gets a larger value.
	 */
	public static boolean deviceCheck_Galaxy3()
	{
		return (StaticInfo.sharedStaticInfo()._height <= 1000);
	}
	
	/**
	 * Inverted test: returns false when Model_Name exactly matches a listed string and true
	 * otherwise. It reads the static field directly, so sharedStaticInfo must have created the
	 * instance first.
	 */
	public static boolean deviceCheck_GalaxyNote2()
	{
		return !(staticInfo.Model_Name.equals("GT-N7100") || staticInfo.Model_Name.equals("SCH-I605") || staticInfo.Model_Name.equals("GT-N7105") || staticInfo.Model_Name.equals("N7100XXALJ3") || staticInfo.Model_Name.equals("SGH-I317")  || staticInfo.Model_Name.equals("SGH-T889") );
	}
	
	public static boolean deviceCheck_GalaxyNexus()
	{
		return !(staticInfo.Model_Name.equals("SHW-M420S")  || staticInfo.Model_Name.equals("SHW-M420K") || staticInfo.Model_Name.equals("Galaxy Nexus"));
	}
	
	/**
	 * Same inverted exact-match test, but reached through sharedStaticInfo, so it creates the
	 * instance if needed; matching is case-sensitive.
	 */
	public static boolean deviceCheck_Galaxy2()
	{
		return !(sharedStaticInfo().Model_Name.equals("GT-I9210T") || sharedStaticInfo().Model_Name.equals("GT-M16") ||
				sharedStaticInfo().Model_Name.equals("GT-I9100") || sharedStaticInfo().Model_Name.equals("GT-I8250") ||
				sharedStaticInfo().Model_Name.equals("GT-I9100T") || sharedStaticInfo().Model_Name.equals("GT-I9100M") ||
				sharedStaticInfo().Model_Name.equals("GT-I9100P") || sharedStaticInfo().Model_Name.equals("GT-I9108") ||
				sharedStaticInfo().Model_Name.equals("GT-I9100G") || sharedStaticInfo().Model_Name.equals("GT-I9210T") ||
				sharedStaticInfo().Model_Name.equals("GT-I9210")  || sharedStaticInfo().Model_Name.equals("GT-I9100") || 
				sharedStaticInfo().Model_Name.equals("SGH-T679")  || sharedStaticInfo().Model_Name.equals("SGH-T989D") ||
				sharedStaticInfo().Model_Name.equals("SGH-T989")  || sharedStaticInfo().Model_Name.equals("SGH-I757M") ||
				sharedStaticInfo().Model_Name.equals("SGH-I927")  || sharedStaticInfo().Model_Name.equals("SGH-i727R") ||
				sharedStaticInfo().Model_Name.equals("SGH-I927")  || sharedStaticInfo().Model_Name.equals("SGH-I727") ||
				sharedStaticInfo().Model_Name.equals("SGH-I777")  || sharedStaticInfo().Model_Name.equals("SGH-T989") ||
				sharedStaticInfo().Model_Name.equals("SHW-M250L") || sharedStaticInfo().Model_Name.equals("SHW-M250K") ||
				sharedStaticInfo().Model_Name.equals("SHW-M250S") || sharedStaticInfo().Model_Name.equals("SCH-I519") || 
				sharedStaticInfo().Model_Name.equals("SC-03D") || sharedStaticInfo().Model_Name.equals("SC-02C") || 
				sharedStaticInfo().Model_Name.equals("SCH-R760X") || sharedStaticInfo().Model_Name.equals("SCH-R760") ||
				sharedStaticInfo().Model_Name.equals("SPH-D710") || sharedStaticInfo().Model_Name.equals("SHV-E110S") ||
				sharedStaticInfo().Model_Name.equals("SHV-E120S"));
	}
	
	public static boolean deviceCheck_GalaxyNote()
	{
		return !(sharedStaticInfo().Model_Name.equals("SC-05D") || sharedStaticInfo().Model_Name.equals("SCH-I889") || sharedStaticInfo().Model_Name.equals("GT-N7000") ||	
				sharedStaticInfo().Model_Name.equals("GT-I9228") || sharedStaticInfo().Model_Name.equals("SGH-T879") || sharedStaticInfo().Model_Name.equals("SGH-N054") ||	
				sharedStaticInfo().Model_Name.equals("SGH-I717") || sharedStaticInfo().Model_Name.equals("SHV-E160S") || sharedStaticInfo().Model_Name.equals("SHV-E160L") ||	
				sharedStaticInfo().Model_Name.equals("SHV-E160L") || sharedStaticInfo().Model_Name.equals("SHV-E160K"));
	}
		
	/**
	 * The next sharedStaticInfo call builds a new instance and reruns init.
	 */
	public static void dealloc() {
		staticInfo = null;
	}
}
