/*
 * Immutable store details for one SKU: price and title as strings, in the order that
 * PurchaseHelper.getSkuDetails fills them.
 */
package com.solrodex.sgp.b.a;

/**
 * ストアのSKU詳細.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mTitle;

	public SkuDetails(String sku, String price, String title) {
		mSku = sku;
		mPrice = price;
		mTitle = title;
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
}
