package com.solrodex.sgp.b;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import billing.Store;

/**
 * 購入ヘルパー. ストアの課金サービスを使う.
 */
public class d {
	/** 課金サービス利用不可 */
	public static final int BILLING_UNAVAILABLE = 3;
	/** a(Bundle) が読むSKUの一覧 */
	public static final String ITEM_ID_LIST = "ITEM_ID_LIST";

	public interface b {
		void onSetupFinished(int resultCode, String message);
		void onSetupFailed(int errorCode, String errorMsg);
	}

	public d(Activity activity) {
	}

	/** セットアップ */
	public void a(b listener) {
		if (Store.isAvailable()) {
			listener.onSetupFinished(0, "Setup successful.");
		} else {
			listener.onSetupFailed(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
	}

	/** 保留中の購入 */
	public ArrayList<a_2> b() {
		ArrayList<a_2> list = new ArrayList<>();
		for (String[] purchase : Store.purchases()) {
			list.add(new a_2(purchase[0], purchase[1], Store.details(purchase[0])[1]));
		}
		return list;
	}

	/** バンドルのSKUの詳細 */
	public HashMap<String, com.solrodex.sgp.b.a.b> a(Bundle skus) {
		HashMap<String, com.solrodex.sgp.b.a.b> map = new HashMap<>();
		for (String sku : skus.getStringArrayList(ITEM_ID_LIST)) {
			String[] detail = Store.details(sku);
			if (detail != null) {
				map.put(sku, new com.solrodex.sgp.b.a.b(sku, detail[1], detail[0]));
			}
		}
		return map;
	}

	/** 消費. 成功で true */
	public boolean a(a_2 purchase) {
		return Store.consume(purchase.c());
	}

	/** 解放 (持っているものは無い) */
	public void a() {
	}
}
