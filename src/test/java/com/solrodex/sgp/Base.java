/*
 * Starts each test with the application as Robolectric creates it and a local game server
 * listening at the configured GS_URL. Before each test, startServer grants storage permission,
 * mounts external storage and clears the store, the ad events and the killed-process records;
 * stopServer stops whichever server is running. Helpers change settings, run the main looper, read
 * the latest dialog and can replace the game server with one that answers a fixed status.
 */
package com.solrodex.sgp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solrodex.sgp.activity.SgpTopActivity;
import com.solrodex.sgp.common.SgpResource;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import ads.AdSdk;
import billing.Store;
import gameserver.GameServer;

/** The app as Robolectric starts it, beside the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
	protected SgpApplication app;
	protected GameServer server;
	private HttpServer fixed;
	/**
	 * Volatile because the fixed server's handler thread reads it while the test thread sets it.
	 */
	private volatile int fixedStatus;
	/** the headers of the last request to answer()'s server */
	protected volatile com.sun.net.httpserver.Headers headers;

	@Before
	public void startServer() throws Exception {
		app = (SgpApplication) RuntimeEnvironment.getApplication();
		// The server listens where the app's GS_URL resource points, so the app's requests reach
		// it unchanged.
		server = GameServer.start(app.getResource().getResourceString("GS_URL"));
		shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.clear();
		AdSdk.events.clear();
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void stopServer() {
		// Either server may be running, since answer() stops the game server and sets it to null.
		if (server != null) server.stop();
		if (fixed != null) fixed.stop(0);
	}

	/** the game server's address answers every request with this status */
	protected void answer(int status) throws Exception {
		// Only the first call replaces the game server; later calls just change the status, which
		// the next request picks up.
		fixedStatus = status;
		if (fixed != null) return;
		server.stop();
		server = null;
		// The fixed server takes the same loopback port as GS_URL, which is why the game server
		// must be stopped first.
		int port = new java.net.URL(app.getResource().getResourceString("GS_URL")).getPort();
		fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Length -1 sends the status with no body; the request headers are kept so tests can check
		// what the app sent.
		fixed.createContext("/", ex -> { headers = ex.getRequestHeaders(); ex.sendResponseHeaders(fixedStatus, -1); ex.close(); });
		fixed.start();
	}

	/** an account the server holds */
	protected JSONObject account(String authCode, String facebookId, int limit) throws JSONException {
		// Term id and invitation code derive from the auth code, so a1 gives t-a1 and INV-a1;
		// tests pass limit 1 to get the play-limit error.
		JSONObject account = new JSONObject().put("term_id", "t-" + authCode).put("auth_code", authCode)
				.put("invitation_code", "INV-" + authCode).put("facebook_id", facebookId).put("limit", limit);
		server.accounts.put(authCode, account);
		return account;
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** settings as shipped, with these keys changed (null: absent) */
	protected void settings(String... keyValues) {
		Map<String, String> changed = new HashMap<>();
		// Arguments are key and value pairs; a null value makes getResourceString return null, as
		// for an absent key.
		for (int i = 0; i < keyValues.length; i += 2) changed.put(keyValues[i], keyValues[i + 1]);
		// The replacement falls back to the shipped resources for unchanged keys, and only app
		// gets it, not instances created later.
		ReflectionHelpers.setField(app, "mRes", new SgpResource(app) {
			@Override public String getResourceString(String key) {
				return changed.containsKey(key) ? changed.get(key) : super.getResourceString(key);
			}
		});
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main thread (and its clock) until done, for the background requests */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 100 ms looper time, each followed by a 10 ms sleep that lets
		// background threads run, so about 50 s of looper time before the test fails.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 500) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	protected SgpTopActivity top() {
		return Robolectric.buildActivity(SgpTopActivity.class).setup().get();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	protected static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static boolean exited() {
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** waits for the activity to start another, and gives that intent */
	protected static Intent started(android.app.Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The lambda keeps the intent it sees, because getNextStartedActivity removes it from the
		// queue.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
