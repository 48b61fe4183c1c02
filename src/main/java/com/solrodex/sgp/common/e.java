package com.solrodex.sgp.common;

/**
 * サーバーが返すVMホスト一覧と、選んだホスト.
 */
public abstract class e {
	private String[] mNames;
	private String mHost;

	/** ホスト一覧を受け取る */
	public void a(String[] names) { mNames = names; }
	/** 一覧があるか */
	public boolean a() { return mNames != null && mNames.length > 0; }
	/** 一覧の数 */
	public int b() { return mNames.length; }
	/** 一覧 */
	public String[] f() { return mNames; }
	/** ホストを選ぶ */
	public void a(String url) { mHost = url; }
	/** 既定に戻す */
	public void c() { mHost = null; }
	/** 選んだホスト、無ければ null */
	public String d() { return mHost; }
}
