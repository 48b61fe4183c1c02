package com.solrodex.sgp.e;

/**
 * SgpLog の短い名前: a debug, b info, c warn, d error.
 */
public class a {
	public static void a(String tag, String msg) { SgpLog.debug(tag, msg); }
	public static void b(String tag, String msg) { SgpLog.info(tag, msg); }
	public static void c(String tag, String msg) { SgpLog.warn(tag, msg); }
	public static void d(String tag, String msg) { SgpLog.error(tag, msg); }

	/** デバッグモードなら true */
	public static boolean a() { return SgpLog.getDebugMode(); }
}
