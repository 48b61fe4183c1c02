package com.solrodex.sgp.common;

/**
 * ゲームサーバーのURL生成.
 */
public class d {
	private final SgpResource mRes;
	private final VMManager mVM;

	public d(SgpResource res, VMManager vm) {
		mRes = res;
		mVM = vm;
		com.solrodex.sgp.e.c.a = this;
	}

	/** ベースアドレス: VMホストを選んでいればそれ */
	public String a() {
		String host = mVM.d();
		return host != null ? host : mRes.getResourceString("GS_URL");
	}

	/** トップページ */
	public String b() { return a() + "top"; }
	/** ログ送信 */
	public String c() { return a() + "log"; }
	/** アカウント作成 */
	public String d() { return a() + "account/create"; }
	/** アカウント取得 */
	public String e() { return a() + "account/get"; }
	/** アカウント連携 */
	public String f() { return a() + "account/link"; }
	/** 商品一覧 */
	public String g() { return a() + "products"; }
	/** VMホスト一覧 */
	public String h() { return a() + "vm/list"; }
	/** 購入レシート */
	public String i() { return a() + "purchase"; }
}
