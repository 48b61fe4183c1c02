/*
 * Tests what the top screen does at start with purchases the store still holds: sending and
 * consuming them when the server accepts, leaving them pending when the product is unlisted or the
 * receipt is refused, and showing an error when billing is unavailable.
 */
package com.solrodex.sgp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

import ads.AdSdk;
import billing.Store;

public class RecoveryTest extends Base {
	private Set<String> phases() {
		Set<String> phases = new HashSet<>();
		// Collects the phase of each log record the server received; the order of the records is
		// lost.
		for (JSONObject log : server.logs) phases.add(log.optString("phase"));
		return phases;
	}

	/** starts with an account on the device and lets the start's requests run */
	private void start(String authCode) throws Exception {
		account("a1", null, 0);
		app.setAuthCode(authCode);
		top();
		// Runs 20 rounds of 200 ms looper time with short sleeps, so the start's background
		// requests have time to finish.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	@Test
	public void noPendingPurchaseSendsNothing() throws Exception {
		server.products.put("coin100", 120);
		start("a1");
		// With no pending purchase, the start sends neither a receipt nor a log record.
		assertTrue(server.receipts.isEmpty());
		assertTrue(server.logs.isEmpty());
	}

	@Test
	public void pendingPurchaseIsSentAndConsumed() throws Exception {
		// Many other products come first, so coin100 has to be found within a long list.
		for (int i = 0; i < 44; i++) server.products.put("other" + i, 100);
		server.products.put("coin100", 120);
		Store.addPurchase("coin100", "Coins (Android,1)", "¥120");
		start("a1");
		waitFor(() -> server.logs.size() == 4);
		// A sent and consumed purchase logs four records with these phases, the first carrying the
		// price text.
		assertEquals(Set.of("601", "701", "801", "901"), phases());
		assertEquals("¥120", server.logs.get(0).optString("yen"));
		assertEquals(1, server.receipts.size());
		assertTrue(Store.purchases().isEmpty());
		assertTrue(AdSdk.events.contains("purchase:a1:coin100:120"));
	}

	@Test
	public void purchasesOutsideTheListOrRefusedStayPending() throws Exception {
		server.products.put("coin100", 120);
		Store.addPurchase("gem500", "Gems", "¥500");
		Store.addPurchase("coin100", "Coins", "¥120");
		// gem500 is not a listed product, and for the unknown account coin100 logs three phases
		// with no receipt accepted, so both purchases stay pending.
		start("unknown");
		waitFor(() -> server.logs.size() == 3);
		assertEquals(Set.of("601", "701", "912"), phases());
		assertEquals("coin100", server.logs.get(0).optString("category"));
		assertTrue(server.receipts.isEmpty());
		assertEquals(2, Store.purchases().size());
	}

	@Test
	public void billingUnavailableShowsError() throws Exception {
		Store.setAvailable(false);
		start("a1");
		// The billing error shows during the start itself, with no extra wait.
		assertEquals(text(R.string.SGP_MSG_ERR_BILLING_UNAVAILABLE), message());
	}
}
