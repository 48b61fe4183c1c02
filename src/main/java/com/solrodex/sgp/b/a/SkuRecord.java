package com.solrodex.sgp.b.a;

/**
 * ゲームサーバーの商品.
 */
public class SkuRecord {
	/** SKU */
	public String sku;
	/** 価格 */
	public int price;
}
