/*
 * Builds each server URL by appending a path to one base: the chosen VM host when there is one,
 * otherwise the GS_URL setting.
 */
package com.solrodex.sgp.common;

/**
 * ゲームサーバーのURL生成.
 */
public class UrlMaker {
	private final SgpResource mRes;
	private final VMManager mVM;

	public UrlMaker(SgpResource res, VMManager vm) {
		mRes = res;
		mVM = vm;
		// Each construction overwrites that static field, so it holds the most recently built
		// UrlMaker.
		com.solrodex.sgp.e.LogSendTask.sUrlMaker = this;
	}

	/** ベースアドレス: VMホストを選んでいればそれ */
	public String getGsUrl() {
		String host = mVM.getHost();
		// Paths are appended directly, so the base must end in a slash; e.g. a base ending in /
		// plus top gives its top page.
		return host != null ? host : mRes.getResourceString("GS_URL");
	}

	/** トップページ */
	public String getTopUrl() { return getGsUrl() + "top"; }
	/** ログ送信 */
	public String getLogUrl() { return getGsUrl() + "log"; }
	/** アカウント作成 */
	public String getCreateUrl() { return getGsUrl() + "account/create"; }
	/** アカウント取得 */
	public String getAccountUrl() { return getGsUrl() + "account/get"; }
	/** アカウント連携 */
	public String getLinkUrl() { return getGsUrl() + "account/link"; }
	/** 商品一覧 */
	public String getProductUrl() { return getGsUrl() + "products"; }
	/** VMホスト一覧 */
	public String getVmListUrl() { return getGsUrl() + "vm/list"; }
	/** 購入レシート */
	public String getPurchaseUrl() { return getGsUrl() + "purchase"; }
}
