/*
 * Fetches the product list from the game server through PfProductTask and reads the resulting
 * JSON. From it come the count, a SKU-to-record map and the SKUs split into blocks of BLOCK for
 * store lookups. Every reader goes through products, so a null JSON or a missing products array
 * acts as an empty list.
 */
package com.solrodex.sgp.b;

import android.app.Activity;
import android.os.Bundle;

import com.solrodex.sgp.activity.SgpBaseActivity;
import com.solrodex.sgp.b.a.SkuRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ゲームサーバーの商品一覧.
 */
public class PfManager {
	/** 一度にストアへ問い合わせるSKUの数 */
	public static final int BLOCK = 20;
	private final SgpBaseActivity mActivity;

	public PfManager(Activity activity) {
		// The cast requires an SgpBaseActivity; any other activity throws ClassCastException here.
		mActivity = (SgpBaseActivity) activity;
	}

	/** 商品一覧を取得する */
	public void getPfProduct(com.solrodex.sgp.d.PfProductTask.Listener listener) {
		new com.solrodex.sgp.d.PfProductTask(listener).execute(mActivity.getUrlMaker().getProductUrl());
	}

	private static JSONArray products(JSONObject json) {
		JSONArray products = json == null ? null : json.optJSONArray("products");
		return products == null ? new JSONArray() : products;
	}

	/** 商品数 */
	public int getLength(JSONObject json) {
		return products(json).length();
	}

	/** SKU → 商品 */
	public HashMap<String, SkuRecord> getSkuRecordHash(JSONObject json) {
		HashMap<String, SkuRecord> map = new HashMap<>();
		JSONArray products = products(json);
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			SkuRecord record = new SkuRecord();
			record.sku = product.optString("sku");
			record.price = product.optInt("price");
			// A repeated SKU keeps the last product's record.
			map.put(record.sku, record);
		}
		return map;
	}

	/** i 番目の20件のSKU (PurchaseHelper.getSkuDetails 用) */
	public Bundle getBundle(JSONObject json, int i) {
		JSONArray products = products(json);
		ArrayList<String> skus = new ArrayList<>();
		// Block i covers indexes i*20 up to min(length, i*20+20)-1; e.g. with 45 products block 2
		// is 40..44 and block 3 is empty.
		for (int n = i * BLOCK; n < Math.min(products.length(), (i + 1) * BLOCK); n++) {
			skus.add(products.optJSONObject(n).optString("sku"));
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(PurchaseHelper.ITEM_ID_LIST, skus);
		return bundle;
	}
}
