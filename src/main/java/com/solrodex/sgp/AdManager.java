/*
 * Forwards ad calls to AdSdk after init, and keeps the activity that must hear when a shown
 * placement closes; setActivity retargets that as screens change.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;

import com.solrodex.sgp.activity.SgpBaseActivity;

import ads.AdSdk;

/**
 * 広告マネージャ. 広告SDK (Tapjoy など) をまとめて呼ぶ.
 */
public class AdManager {
	/** 現在のActivity: Tapjoy表示の終了を受ける */
	private SgpBaseActivity mActivity;

	public void init(SgpBaseActivity activity) {
		// init must run before showPlacement, whose callback calls into mActivity.
		mActivity = activity;
		AdSdk.init(activity.getApplicationContext());
	}

	/** 現在のActivityを切り替える */
	public void setActivity(SgpBaseActivity activity) {
		mActivity = activity;
	}

	/** ユーザー設定 */
	public void setUser(String authCode) {
		AdSdk.setUser(authCode);
	}

	/** 新規インストール通知 */
	public void install(Activity activity, String authCode) {
		AdSdk.install(authCode);
	}

	/** Tapjoy接続 */
	public void connectTapjoy(Context context, String sdkKey, String userId) {
		AdSdk.connect(context, sdkKey, userId);
	}

	/** ユーザー変更 */
	public void changeUser(String authCode) {
		AdSdk.setUser(authCode);
	}

	/** Tapjoyのプレースメント表示. 閉じたら現在のActivityへ通知 */
	public void showPlacement(final String placement) {
		// The callback reads mActivity when it runs, so it reaches whichever activity was set
		// last, not the one current when show was called.
		AdSdk.show(placement, new Runnable() {
			@Override
			public void run() {
				mActivity.offTapjoyShow(placement);
			}
		});
	}

	/** 購入通知 */
	public void notifyPurchase(Activity activity, String authCode, String sku, int price) {
		AdSdk.purchase(authCode, sku, price);
	}
}
