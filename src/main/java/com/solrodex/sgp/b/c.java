package com.solrodex.sgp.b;

import android.app.Activity;
import android.os.Bundle;

import com.solrodex.sgp.activity.SgpBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ゲームサーバーの商品一覧.
 */
public class c {
	/** 一度にストアへ問い合わせるSKUの数 */
	private static final int BLOCK = 20;
	private final SgpBaseActivity mActivity;

	public c(Activity activity) {
		mActivity = (SgpBaseActivity) activity;
	}

	/** 商品一覧を取得する */
	public void a(com.solrodex.sgp.d.d.a listener) {
		new com.solrodex.sgp.d.d(listener).execute(mActivity.getUrlMaker().g());
	}

	private static JSONArray products(JSONObject json) {
		JSONArray products = json == null ? null : json.optJSONArray("products");
		return products == null ? new JSONArray() : products;
	}

	/** 商品数 */
	public int b(JSONObject json) {
		return products(json).length();
	}

	/** SKU → 商品 */
	public HashMap<String, com.solrodex.sgp.b.a.a> a(JSONObject json) {
		HashMap<String, com.solrodex.sgp.b.a.a> map = new HashMap<>();
		JSONArray products = products(json);
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			com.solrodex.sgp.b.a.a record = new com.solrodex.sgp.b.a.a();
			record.a = product.optString("sku");
			record.c = product.optInt("price");
			map.put(record.a, record);
		}
		return map;
	}

	/** i 番目の20件のSKU (d.a(Bundle) 用) */
	public Bundle a(JSONObject json, int i) {
		JSONArray products = products(json);
		ArrayList<String> skus = new ArrayList<>();
		for (int n = i * BLOCK; n < Math.min(products.length(), (i + 1) * BLOCK); n++) {
			skus.add(products.optJSONObject(n).optString("sku"));
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(d.ITEM_ID_LIST, skus);
		return bundle;
	}
}
