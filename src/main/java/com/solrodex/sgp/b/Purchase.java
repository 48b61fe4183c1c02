/*
 * Immutable record of one store purchase awaiting consumption: its SKU, the token that consume
 * uses, and the price string that PurchaseHelper copies from the store's details.
 */
package com.solrodex.sgp.b;

/**
 * ストアで保留中の購入.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mPrice;

	public Purchase(String sku, String token, String price) {
		mSku = sku;
		mToken = token;
		mPrice = price;
	}

	/** ログの yen に入れる値 (価格) */
	public String getPrice() { return mPrice; }
	/** SKU */
	public String getSku() { return mSku; }
	/** 購入トークン */
	public String getToken() { return mToken; }
}
