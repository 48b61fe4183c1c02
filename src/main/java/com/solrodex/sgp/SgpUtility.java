/*
 * Keeps the terminal id and the three auth ids as a Properties file named sgp.dat in the app's
 * external files directory. Each setter reloads the whole file, merges the given pairs and
 * rewrites it, so a null argument keeps the stored value instead of erasing it. Also builds the
 * User-Agent, deletes the data file or the WebView cookie file, checks that storage is writable
 * and looks for su files.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.solrodex.sgp.f.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 端末に残す値 (端末ID、認証コード、GoogleID、FacebookID) をストレージのデータファイルで管理する.
 */
public class SgpUtility {
	private static final String DATA_FILE = "sgp.dat";
	private static final String COOKIE_FILE = "Default/Cookies";

	/**
	 * A null name means the main data file; getExternalFilesDir gives null when shared storage is
	 * unavailable, which becomes an IOException here.
	 */
	private static File dataFile(Context context, String name) throws IOException {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			throw new IOException("external storage unavailable");
		}
		return new File(dir, name == null ? DATA_FILE : name);
	}

	private static Properties load(Context context) throws IOException {
		Properties p = new Properties();
		File f = dataFile(context, null);
		// A missing file yields empty Properties, so each getter returns null before the first
		// save.
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	/** null の値は書かず、保存済みの値を残す */
	private static void save(Context context, String[] keyValues) throws IOException {
		Properties p = load(context);
		// keyValues alternates key and value, e.g. {"term", id}, and is read two at a time, so its
		// length must be even.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				p.setProperty(keyValues[i], keyValues[i + 1]);
			}
		}
		// FileOutputStream truncates the file, and every merged key is written back.
		try (OutputStream out = new FileOutputStream(dataFile(context, null))) {
			p.store(out, null);
		}
	}

	public static String getTermId(Context context) throws IOException {
		return load(context).getProperty("term");
	}

	public static void setTermId(Context context, String termId) throws IOException {
		save(context, new String[] {"term", termId});
	}

	/** @return {認証コード, GoogleID, FacebookID} */
	public static String[] getAuthCode(Context context) throws IOException {
		Properties p = load(context);
		return new String[] {p.getProperty("auth"), p.getProperty("google"), p.getProperty("facebook")};
	}

	public static void setAuthCode(Context context, String authCode, String googleId, String facebookId) throws IOException {
		save(context, new String[] {"auth", authCode, "google", googleId, "facebook", facebookId});
	}

	/**
	 * @param isData true: データファイル、false: WebViewのクッキーファイル
	 */
	public static boolean deleteDataFile(Context context, String name, boolean isData) throws IOException {
		// Cookies live in the app-private webview directory, not in external storage; delete
		// returns false when the file was absent.
		File f = isData ? dataFile(context, name) : new File(context.getDir("webview", Context.MODE_PRIVATE), name == null ? COOKIE_FILE : name);
		return f.delete();
	}

	/** ストレージに書けなければ例外 */
	public static void checkStorage(Context context) throws IOException {
		File dir = dataFile(context, null).getParentFile();
		// Fails when the state is not mounted, when the directory is missing and mkdirs cannot
		// create it, or when it is not writable.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
			throw new IOException("external storage not writable");
		}
	}

	public static String getUserAgent(Context context) {
		// Gives the shape SGP/<version name> (Android <release>; <model>).
		return "SGP/" + VersionInfo.get(context).getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** root化端末なら true */
	public static boolean checkRemodeling(Context context) {
		// Returns true as soon as any of the three paths exists.
		for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
