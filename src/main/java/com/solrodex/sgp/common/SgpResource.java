/*
 * Looks up string resources by name at run time, and reads on/off flags and a server number from
 * them.
 */
package com.solrodex.sgp.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * アプリの設定. res/values/settings.xml の文字列を名前で読む.
 */
public class SgpResource {
	/** プログレス表示 (メニューで切替) */
	public static boolean isProgressShow = false;

	private final Context mContext;

	public SgpResource(Context context) {
		mContext = context;
	}

	/** @return 設定値、キーが無ければ null */
	public String getResourceString(String key) {
		Resources res = mContext.getResources();
		int id = res.getIdentifier(key, "string", mContext.getPackageName());
		// getIdentifier returns 0 for an unknown name, which maps to null here.
		return id == 0 ? null : res.getString(id);
	}

	public Drawable getResourceDrawable(String name) {
		Resources res = mContext.getResources();
		// An unknown name gives id 0, which getDrawable rejects with Resources.NotFoundException.
		return res.getDrawable(res.getIdentifier(name, "drawable", mContext.getPackageName()), null);
	}

	private boolean isOn(String key) {
		// Only the text true, in any letter case, is on; a missing key is off.
		return Boolean.parseBoolean(getResourceString(key));
	}

	public boolean getDebugMode() { return isOn("DEBUG"); }
	public boolean getFabricMode() { return isOn("FABRIC"); }
	public boolean isStaging() { return isOn("STAGING"); }
	public boolean isRelease() { return isOn("RELEASE"); }
	public boolean isDeveloper() { return isOn("DEVELOPER"); }

	public int getSvno() {
		String svno = getResourceString("SVNO");
		// A missing SVNO gives 0; text that is not an integer throws NumberFormatException.
		return svno == null ? 0 : Integer.parseInt(svno);
	}
}
