/*
 * Keeps the player's account in step with a server through a lazily created shared instance.
 * refreshAccount sends device and account IDs; didReceiveResponse then copies the returned account
 * into StaticInfo and saves it with PreferenceManager. loadAccountFile instead reports whether
 * saved IDs are present. uploadRemainPurchases resends every stored purchase receipt, and a
 * receipt's row is deleted only when the server answers OK for it, so unconfirmed rows are sent
 * again on the next call.
 */
package com.lordevik.shake.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.shop.PurchaseDatabase;
import com.lordevik.shake.karshake.value.StaticInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

	private static AccountUtils accountUtils = null;

	/**
	 * Lazily creates one instance; dealloc clears it so the next call builds a fresh one.
	 */
	public static AccountUtils sharedAccountUtils() {
		if (accountUtils == null) {
			accountUtils = new AccountUtils();
		}

		return accountUtils;
	}

	public static void dealloc() {
		accountUtils = null;
	}

	public AccountUtils() {
		init();
	}

	/**
	 * Returns the static field, which is still null while the first instance is being constructed.
	 */
	public AccountUtils init() {

		return accountUtils;
	}

	public void refreshAccount() {
		MultipartPostHelper post = new MultipartPostHelper();

		post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);

		post.tag = "refreshAccount";

		String mStrAccountUID;
		// Sends "N" as the account id when getAccountUID() returns false.
		if (PreferenceManager.sharedPreferenceManager().getAccountUID()) {
			mStrAccountUID = StaticInfo.sharedStaticInfo().AccountUID;
		} else {
			mStrAccountUID = "N";
		}

		ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

		dict.add(new BasicNameValuePair("model", Build.MODEL));
		dict.add(new BasicNameValuePair("ssbundle", "YES"));
		dict.add(new BasicNameValuePair("accountuid", mStrAccountUID));

		dict.add(new BasicNameValuePair("deviceuid",
				StaticInfo.sharedStaticInfo().DeviceUID));
		dict.add(new BasicNameValuePair("uniqueuid",
				StaticInfo.sharedStaticInfo().NewDeviceUID));
		dict.add(new BasicNameValuePair("ref_uid",
				StaticInfo.sharedStaticInfo().referenceUniqueId));
		dict.add(new BasicNameValuePair("mscode", "KAR"));

		// The reply is handled under the tag refreshAccount in didReceiveResponse.
		post.send("msaccount_android_ref.do", dict);
	}

	public boolean loadAccountFile() {
		boolean result = false;
		// The return values of these three calls are discarded; the result depends only on the
		// StaticInfo fields afterwards.
		PreferenceManager.sharedPreferenceManager().getAccountUID();

		PreferenceManager.sharedPreferenceManager().getAccountValuesPreference();

		PreferenceManager.sharedPreferenceManager().getReferenceUID();

		try {
			// Keeps only the language part of the locale, so ko_KR becomes ko.
			StaticInfo.sharedStaticInfo().accountValues.put("language", Locale
					.getDefault().toString().split("_")[0]);
		} catch (JSONException e) {
			PLog.d(getClass().getSimpleName(), "loadAccountFile");
			e.printStackTrace();
		}

		// True only when both the account id and the reference id are non-empty.
		if (StaticInfo.sharedStaticInfo().AccountUID.length() > 0
				&& StaticInfo.sharedStaticInfo().referenceUniqueId.length() > 0) {
			result = true;
		}

		return result;
	}

	public boolean appFirstResponder() {
		return loadAccountFile();
	}
	
	public void uploadRemainPurchases() {
		PurchaseDatabase db = new PurchaseDatabase(Application.context);
		
		ArrayList<HashMap<String, String>> purchaseData = db.getAllValue();
		
		for(HashMap<String, String> hm : purchaseData) {
			try {
				// A row whose value lacks an orders array throws JSONException and is skipped
				// without being sent.
				JSONObject tmp = new JSONObject(hm.get("value"));
				JSONArray data = tmp.getJSONArray("orders");
				
				PLog.d("VERIFY_APP", "JsonArray To String : " + data.toString());
				PLog.d("VERIFY_APP_COUNT", "length : "+ data.length() +", count : " + db.purchasedCount);
				
				// These statics are overwritten for each row, so after the loop they hold the last
				// row's data.
				Application.mSignature = hm.get("key");
				Application.mJSONData = hm.get("value");
				
				// One thread per row; each request carries the receipt key and JSON, and its reply
				// is matched by the tag uploadPurchase.
				new Thread() {
					@Override
					public void run() {
						MultipartPostHelper post = new MultipartPostHelper();
						post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
						post.tag = "uploadPurchase";
						
						ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
						dict.add(new BasicNameValuePair("uuid", StaticInfo.sharedStaticInfo().AccountUID));
						dict.add(new BasicNameValuePair("dummysync", StaticInfo.sharedStaticInfo().AccountUID));
						dict.add(new BasicNameValuePair("receipt", hm.get("key")));
						dict.add(new BasicNameValuePair("receipt_json", hm.get("value")));
						dict.add(new BasicNameValuePair("mscode", "KAR"));
						post.send("msbuy_object_averify.do", dict);
					}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.close();
	}
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * AccountUtils, which must have one.
	 */
	private Handler didReceiveResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object temp = msg.getData().get("tag");

			if (temp.equals("refreshAccount")) {
				try {
					JSONObject item = new JSONObject(msg.getData().get("RESULT")
							.toString());

					// Nickname, accountuid
					if (!item.getString("code").equals("EMPTY")) {

						StaticInfo.sharedStaticInfo().AccountUID = item
								.getString("accountuid");

						StaticInfo.sharedStaticInfo().Nickname = item
								.getString("nick");
						
						StaticInfo.sharedStaticInfo().referenceUniqueId = item
								.getString("ref_uid");

						// item itself becomes accountValues, so the language added below is also
						// in the JSON saved by setAccountValuesPreference.
						StaticInfo.sharedStaticInfo().accountValues = item;

						try {
							// 기기 언어 추가
							StaticInfo
									.sharedStaticInfo()
									.accountValues
									.put("language",
											Locale.getDefault().toString()
													.split("_")[0]);
						} catch (JSONException e) {
							PLog.d(getClass().getSimpleName(),
									"refreshAccount");
							e.printStackTrace();
						}

						PreferenceManager.sharedPreferenceManager()
								.setAccountUID();
						PreferenceManager.sharedPreferenceManager()
								.setAccountValuesPreference(item.toString());
						
						PreferenceManager.sharedPreferenceManager()
								.setReferenceUID();
					} else {
						// A code of EMPTY resets StaticInfo instead of storing anything.
						StaticInfo.sharedStaticInfo().init();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (temp.equals("uploadPurchase")) {
				try {
					PLog.d("VERIFY_APP", "MainBack(Purchase Json) : " + msg.getData().get("RESULT").toString());
					JSONObject result = new JSONObject(msg.getData().get("RESULT").toString());
					
					// The row is deleted by the receipt the server sends back; any other code
					// leaves it for the next upload.
					if(result.getString("code").equals("OK")) {
						PurchaseDatabase db = new PurchaseDatabase(Application.context);
						db.deleteValue(result.getString("receipt").toString());
						db.close();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
		}
	};

	/**
	 * Failed requests are ignored, so a failed purchase upload leaves its row in the database.
	 */
	private Handler didNotReceiveResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
