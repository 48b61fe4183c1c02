/*
 * Wraps the Store class for billing. Setup reports whether the store is available, pending
 * purchases and SKU details are read from it, and a purchase is consumed by its token. The
 * activity is not kept, and dispose has nothing to release.
 */
package com.solrodex.sgp.b;

import android.app.Activity;
import android.os.Bundle;

import com.solrodex.sgp.b.a.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

import billing.Store;

/**
 * 購入ヘルパー. ストアの課金サービスを使う.
 */
public class PurchaseHelper {
	/** 課金サービス利用不可 */
	public static final int BILLING_UNAVAILABLE = 3;
	/** getSkuDetails が読むSKUの一覧 */
	public static final String ITEM_ID_LIST = "ITEM_ID_LIST";

	public interface SetupListener {
		void onSetupFinished(int resultCode, String message);
		void onSetupFailed(int errorCode, String errorMsg);
	}

	public PurchaseHelper(Activity activity) {
	}

	/** セットアップ */
	public void startSetup(SetupListener listener) {
		// Result code 0 means success; failure reports BILLING_UNAVAILABLE, i.e. 3.
		if (Store.isAvailable()) {
			listener.onSetupFinished(0, "Setup successful.");
		} else {
			listener.onSetupFailed(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
	}

	/** 保留中の購入 */
	public ArrayList<Purchase> getPurchases() {
		ArrayList<Purchase> list = new ArrayList<>();
		for (String[] purchase : Store.purchases()) {
			// Each store entry is {sku, token}; the price is index 1 of that SKU's details.
			list.add(new Purchase(purchase[0], purchase[1], Store.details(purchase[0])[1]));
		}
		return list;
	}

	/** バンドルのSKUの詳細 */
	public HashMap<String, SkuDetails> getSkuDetails(Bundle skus) {
		HashMap<String, SkuDetails> map = new HashMap<>();
		for (String sku : skus.getStringArrayList(ITEM_ID_LIST)) {
			// details gives the title at index 0 and the price at index 1; SKUs for which the
			// store returns null are left out, so the map can be smaller than the request.
			String[] detail = Store.details(sku);
			if (detail != null) {
				map.put(sku, new SkuDetails(sku, detail[1], detail[0]));
			}
		}
		return map;
	}

	/** 消費. 成功で true */
	public boolean consume(Purchase purchase) {
		return Store.consume(purchase.getToken());
	}

	/** 解放 (持っているものは無い) */
	public void dispose() {
	}
}
