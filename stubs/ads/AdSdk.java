package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDKs behind AdManager (Tapjoy and the install and purchase trackers: ad
 * services, not rebuilt). It records what the app reports; a placement shows and closes at once.
 */
public final class AdSdk {
	public static final List<String> events = new ArrayList<>();

	private static synchronized void record(String event) {
		events.add(event);
	}

	public static void init(Context context) {
		record("init");
	}

	public static void setUser(String userId) {
		record("user:" + userId);
	}

	public static void install(String userId) {
		record("install:" + userId);
	}

	public static void connect(Context context, String sdkKey, String userId) {
		record("connect:" + sdkKey + ":" + userId);
	}

	public static void purchase(String userId, String sku, int price) {
		record("purchase:" + userId + ":" + sku + ":" + price);
	}

	/** shows the placement; onClosed runs on the main thread when it closes */
	public static void show(String placement, Runnable onClosed) {
		record("show:" + placement);
		new Handler(Looper.getMainLooper()).post(onClosed);
	}
}
