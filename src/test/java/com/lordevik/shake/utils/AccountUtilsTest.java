/*
 * Tests for account set-up and purchase upkeep at app start. The first start is expected to make
 * account A1001, and a start after the singletons are dropped is expected to load it again. An
 * unknown saved account is expected to be cleared. Stored purchases that have orders are expected
 * to be deleted once verified, while others are kept. A paid purchase made while the server is
 * down is expected to stay stored.
 */
package com.lordevik.shake.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBilling;
import com.lordevik.shake.AppTest;
import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.shop.PurchaseDatabase;
import com.lordevik.shake.karshake.shop.StoreManager;
import com.lordevik.shake.karshake.value.StaticInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountUtilsTest extends AppTest {

	/**
	 * Reads every row of the purchase database and returns its "key" column, the first argument
	 * given to setValue.
	 */
	private static ArrayList<String> storedPurchases() {
		ArrayList<String> keys = new ArrayList<String>();
		for (HashMap<String, String> purchase : new PurchaseDatabase(Application.context).getAllValue())
			keys.add(purchase.get("key"));
		return keys;
	}

	@Test
	public void theFirstStartMakesAnAccountAndTheNextLoadsIt() throws Exception {
		// Before any start there is no saved account, so this is expected to return false.
		assertFalse(AccountUtils.sharedAccountUtils().appFirstResponder());

		startMain();
		assertEquals("A1001", StaticInfo.sharedStaticInfo().AccountUID);
		assertEquals("Player1", StaticInfo.sharedStaticInfo().Nickname);

		// Drops both singletons. appFirstResponder then has to find the account from what the
		// first start saved.
		StaticInfo.dealloc();
		AccountUtils.dealloc();
		assertTrue(AccountUtils.sharedAccountUtils().appFirstResponder());
		assertEquals("A1001", StaticInfo.sharedStaticInfo().AccountUID);
		assertEquals("R1001", StaticInfo.sharedStaticInfo().referenceUniqueId);
	}

	@Test
	public void anUnknownAccountIsReset() throws Exception {
		StaticInfo.sharedStaticInfo().AccountUID = "A9999";
		// Saves the unknown UID A9999, so that the next start checks it. That start is expected to
		// leave AccountUID null.
		PreferenceManager.sharedPreferenceManager().setAccountUID();
		startMain(() -> StaticInfo.sharedStaticInfo().AccountUID == null);
	}

	@Test
	public void allVerifiedPurchasesAreDeletedAndOthersKept() throws Exception {
		PurchaseDatabase db = new PurchaseDatabase(Application.context);
		// Two rows have an "orders" array and one has none. Only "no-orders" is expected to remain
		// after the start.
		db.setValue("sig-1", "{\"orders\":[{\"orderId\":\"1\"}]}");
		db.setValue("sig-2", "{\"orders\":[{\"orderId\":\"2\"}]}");
		db.setValue("no-orders", "{\"nonce\":1}");
		db.close();
		startMain();
		waitFor(() -> storedPurchases().size() == 1);
		assertEquals("no-orders", storedPurchases().get(0));
	}

	@Test
	public void aPaidPurchaseIsStoredAndKeptUntilVerified() throws Exception {
		server.stop();
		Intent buy = new Intent().putExtra("package_id", "com.lordevik.shake.kashake.deckpkg1");
		// setPaid is static, so it is reset in finally, even if the assertion fails, to keep later
		// tests unpaid.
		MarketBilling.setPaid(true);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			StoreManager store = Robolectric.buildActivity(StoreManager.class, buy).setup().get();
			assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
		} finally {
			MarketBilling.setPaid(false);
		}
		// its upload finds no server and ends, and the purchase stays for the next start
		for (Set<Thread> started = started(before); !started.isEmpty(); started = started(before))
			for (Thread upload : started) {
				upload.join(5000);
				assertFalse(upload.isAlive());
			}
		// Runs whatever the ended threads posted to the main thread, before the stored purchases
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, storedPurchases().size());
	}

	/** The app's threads (unnamed ones) that are running and were not before. */
	private static Set<Thread> started(Set<Thread> before) {
		// Threads built without a name get names starting with "Thread-", so only those are
		// counted, together with any thread already running before.
		Set<Thread> started = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
				started.add(thread);
		return started;
	}
}
