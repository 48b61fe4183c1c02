package com.solrodex.sgp.b.a;

/**
 * ストアのSKU詳細.
 */
public class b {
	private final String mSku;
	private final String mPrice;
	private final String mTitle;

	public b(String sku, String price, String title) {
		mSku = sku;
		mPrice = price;
		mTitle = title;
	}

	public String a() { return mSku; }
	public String b() { return mPrice; }
	public String c() { return mTitle; }
}
