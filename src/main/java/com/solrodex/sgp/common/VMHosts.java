/*
 * Holds the host names the server returned and the one chosen; an unset host means the default
 * base.
 */
package com.solrodex.sgp.common;

/**
 * サーバーが返すVMホスト一覧と、選んだホスト.
 */
public abstract class VMHosts {
	/**
	 * null until setNames; hasNames treats null and empty alike.
	 */
	private String[] mNames;
	/**
	 * null means no host is chosen.
	 */
	private String mHost;

	/** ホスト一覧を受け取る */
	public void setNames(String[] names) { mNames = names; }
	/** 一覧があるか */
	public boolean hasNames() { return mNames != null && mNames.length > 0; }
	/** 一覧の数 */
	public int getCount() { return mNames.length; }
	/** 一覧 */
	public String[] getNames() { return mNames; }
	/** ホストを選ぶ */
	public void setHost(String url) { mHost = url; }
	/** 既定に戻す */
	public void clearHost() { mHost = null; }
	/** 選んだホスト、無ければ null */
	public String getHost() { return mHost; }
}
