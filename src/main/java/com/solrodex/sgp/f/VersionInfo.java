/*
 * Reads the app's version code and name from the package manager, and offers static checks on the
 * platform level and on the configured APPID resource.
 */
package com.solrodex.sgp.f;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solrodex.sgp.common.SgpResource;

/**
 * バージョン情報と端末判定.
 */
public class VersionInfo {
	private final int mBuild;
	private final String mVersion;

	private VersionInfo(int build, String version) {
		mBuild = build;
		mVersion = version;
	}

	public static VersionInfo get(Context context) {
		try {
			// Flag 0 asks for no extra package details; if the app's own package is not found, the
			// result holds build 0 and an empty name instead of throwing.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new VersionInfo(info.versionCode, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return new VersionInfo(0, "");
		}
	}

	/** ビルド番号 */
	public int getBuildNumber() { return mBuild; }
	/** バージョン名 */
	public String getVersionName() { return mVersion; }

	/** Android 6 以上 (実行時パーミッション) */
	public static boolean hasRuntimePermissions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** removeOnGlobalLayoutListener がある */
	public static boolean hasRemoveOnGlobalLayoutListener() {
		// API 16 added removeOnGlobalLayoutListener to ViewTreeObserver; lower levels have only
		// removeGlobalOnLayoutListener.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** APPID がそのIDなら true */
	public static boolean isAppId(SgpResource res, String appId) {
		// equals is called on appId, so a null appId throws NullPointerException, while a null
		// resource string just compares false.
		return appId.equals(res.getResourceString("APPID"));
	}
}
