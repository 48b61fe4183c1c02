package com.solrodex.sgp.b;

/**
 * ストアで保留中の購入.
 */
public class a_2 {
	private final String mSku;
	private final String mToken;
	private final String mPrice;

	public a_2(String sku, String token, String price) {
		mSku = sku;
		mToken = token;
		mPrice = price;
	}

	/** ログの yen に入れる値 (価格) */
	public String a() { return mPrice; }
	/** SKU */
	public String b() { return mSku; }
	/** 購入トークン */
	public String c() { return mToken; }
}
