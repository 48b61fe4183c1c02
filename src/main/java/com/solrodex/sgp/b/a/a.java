package com.solrodex.sgp.b.a;

/**
 * ゲームサーバーの商品.
 */
public class a {
	/** SKU */
	public String a;
	/** 価格 */
	public int c;
}
