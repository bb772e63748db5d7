package com.lordevik.shake.karshake.shop;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.MarketBilling;
import com.lordevik.shake.utils.AccountUtils;

/**
 * Buys the package named by "package_id" through the store's billing. A paid purchase is stored
 * until the game server verifies it.
 */
public class StoreManager extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] receipt = MarketBilling.requestPurchase(getIntent().getStringExtra("package_id"));
		if (receipt == null) {
			Toast.makeText(this, getIntent().getStringExtra("package_name") + " was not purchased.",
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			PurchaseDatabase db = new PurchaseDatabase(this);
			db.setValue(receipt[0], receipt[1]);
			db.close();
			AccountUtils.sharedAccountUtils().uploadRemainPurchases();
			setResult(RESULT_OK);
		}
		finish();
	}
}
