// Stand-in for the store's in-app billing service. It answers unpaid; only a test's own call to
// setPaid(true) makes it sell, and then it signs nothing: the receipt is made up here.
package com.android.vending.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBilling {

	private static boolean paid;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The receipt of a purchase of productId, { signature, JSON data }, or null when unpaid. */
	public static String[] requestPurchase(String productId) {
		if (!paid)
			return null;
		try {
			String orderId = "order-" + System.nanoTime();
			JSONObject order = new JSONObject().put("orderId", orderId).put("productId", productId)
					.put("purchaseTime", System.currentTimeMillis());
			String data = new JSONObject().put("orders", new JSONArray().put(order)).toString();
			return new String[] { "signature-" + orderId, data };
		} catch (JSONException e) {
			return null;
		}
	}
}
