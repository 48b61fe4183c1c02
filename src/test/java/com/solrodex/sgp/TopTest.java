/*
 * Tests the top screen: button layout from settings, start checks for network, storage and
 * permission, the My Page button creating or fetching an account and opening the game, retries and
 * messages for server statuses, and the movie button holding the other buttons until the movie
 * returns.
 */
package com.solrodex.sgp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.solrodex.sgp.activity.SgpMovieActivity;
import com.solrodex.sgp.activity.SgpTopActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import ads.AdSdk;

public class TopTest extends Base {
	private Intent tapMyPage(SgpTopActivity top) throws Exception {
		// My Page requests the account in the background, and started() waits until the game
		// screen is launched.
		top.findViewById(R.id.sgpMyPageBtn).performClick();
		Intent game = started(top);
		assertEquals(SgpWebviewActivity.class.getName(), game.getComponent().getClassName());
		return game;
	}

	@Test
	public void topScreenPlacesButtonsFromSettings() {
		SgpTopActivity top = top();
		View base = top.findViewById(R.id.topBaseContent);
		assertNotNull(base.getBackground());
		int w = base.getWidth(), h = base.getHeight();
		// The base content keeps a 16:9 ratio, within 0.02, whatever size the screen gives.
		assertEquals(16 / 9d, w / (double) h, 0.02);
		ViewGroup.MarginLayoutParams myPage = (ViewGroup.MarginLayoutParams) top.findViewById(R.id.sgpMyPageBtn).getLayoutParams();
		// Sizes scale from a 1920x1080 design and margins are fractions of the base, so a base 960
		// wide gives a 240 px wide button with a 360 px left margin.
		assertEquals((int) (480 * w / 1920d), myPage.width);
		assertEquals((int) (160 * h / 1080d), myPage.height);
		assertEquals((int) (0.375 * w), myPage.leftMargin);
		assertEquals((int) (0.7 * h), myPage.topMargin);
		assertEquals(View.VISIBLE, top.findViewById(R.id.sgpMovieBtn).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.facebookSpase).getVisibility());

		// Removing a coordinate key hides that button as INVISIBLE, so its space stays in the
		// layout.
		settings("FACEBOOK_BTN_Y", null, "MOVIE_BTN_X", null);
		top = top();
		assertEquals(View.INVISIBLE, top.findViewById(R.id.sgpMovieBtn).getVisibility());
		assertEquals(View.INVISIBLE, top.findViewById(R.id.facebookSpase).getVisibility());
	}

	@Test
	public void startChecksNetworkStorageAndPermission() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the error shows; OK checks again and, still offline, shows a new
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		top();
		AlertDialog first = dialog();
		assertEquals(text(R.string.SGP_MSG_ERR_NETWORK), message());
		press(BUTTON_POSITIVE);
		AlertDialog second = dialog();
		assertNotSame(first, second);
		shadowOf(cm).setActiveNetworkInfo(network);
		// Once online, OK adds no new dialog, so the latest one is still the second.
		press(BUTTON_POSITIVE);
		assertSame(second, dialog());
		shadowOf(cm).setActiveNetworkInfo(null);
		top();
		// The negative button on the network error ends the process.
		press(BUTTON_NEGATIVE);
		assertTrue(exited());
		shadowOf(cm).setActiveNetworkInfo(network);

		ShadowProcess.clearKilledProcesses();
		// Unmounted external storage shows the storage error, and OK ends the process.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		top();
		assertEquals(text(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE), message());
		press(BUTTON_POSITIVE);
		assertTrue(exited());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ShadowProcess.clearKilledProcesses();
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SgpTopActivity top = top();
		// A denied storage permission is requested with PER_REQUEST_CODE_TOP; a denied answer
		// shows the storage error and OK ends the process.
		assertEquals(SgpTopActivity.PER_REQUEST_CODE_TOP, shadowOf(top).getLastRequestedPermission().requestCode);
		top.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(text(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE), message());
		press(BUTTON_POSITIVE);
		assertTrue(exited());
	}

	@Test
	public void myPageCreatesAccountAndOpensGame() throws Exception {
		SgpTopActivity top = top();
		Intent game = tapMyPage(top);
		// A device with no account creates exactly one on the server and keeps that account's
		// invitation code.
		assertEquals(1, server.accounts.size());
		String auth = app.getAuthCode();
		assertTrue(server.accounts.containsKey(auth));
		assertEquals(server.accounts.get(auth).getString("invitation_code"), app.getInvitationCode());
		assertTrue(AdSdk.events.contains("install:" + auth));
		// The ad SDK gets an install and a connect with the configured key, both for the new auth
		// code.
		assertTrue(AdSdk.events.contains("connect:sgp-tapjoy-key:" + auth));
		// The game URL is the server's top path with owner id, term id and market type 2 as its
		// query.
		String url = "http://127.0.0.1:18080/top?opensocial_owner_id=" + auth + "&sgp_term_id=" + app.getTermId() + "&sgp_market_type=2";
		assertEquals(url, game.getStringExtra("URL"));
		// The top screen finishes once the game starts, and the game screen loads the URL from its
		// extra.
		assertTrue(top.isFinishing());
		SgpWebviewActivity page = Robolectric.buildActivity(SgpWebviewActivity.class, game).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.sgpWebview)).getLastLoadedUrl());
	}

	@Test
	public void myPageGetsAccountOrStopsOnLimit() throws Exception {
		account("a1", null, 0);
		app.setAuthCode("a1");
		// An existing account is fetched, not created: the count stays at one and the term id
		// comes from the server.
		assertTrue(tapMyPage(top()).getStringExtra("URL").contains("opensocial_owner_id=a1&sgp_term_id=t-a1"));
		assertEquals(1, server.accounts.size());

		// Registering a1 again with limit 1 makes the next tap show the play-limit error, and OK
		// ends the process.
		account("a1", null, 1);
		top().findViewById(R.id.sgpMyPageBtn).performClick();
		waitFor(() -> dialog() != null && text(R.string.SGP_MSG_ERR_LIMIT_PLAY).equals(message()));
		press(BUTTON_POSITIVE);
		assertTrue(exited());
	}

	@Test
	public void noConnectionRetriesTheRequest() throws Exception {
		// With the server down the tap shows the network error; after the server restarts, OK
		// sends the request again and it creates the account.
		server.stop();
		SgpTopActivity top = top();
		top.findViewById(R.id.sgpMyPageBtn).performClick();
		waitFor(() -> dialog() != null);
		assertEquals(text(R.string.SGP_MSG_ERR_NETWORK), message());
		server = gameserver.GameServer.start(app.getResource().getResourceString("GS_URL"));
		press(BUTTON_POSITIVE);
		started(top);
		assertEquals(1, server.accounts.size());
	}

	@Test
	public void serverStatusesShowTheirMessages() throws Exception {
		app.setAuthCode("unknown");
		SgpTopActivity top = top();
		// Statuses 404, 432 and 434 each show their own message and leave the app running after
		// OK.
		int[] statuses = {404, 432, 434};
		int[] messages = {R.string.SGP_MSG_ERR_ACCOUNT_UNKNOWN, R.string.SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT, R.string.SGP_MSG_ERR_INVALID_INVITATION_CODE};
		for (int i = 0; i < statuses.length; i++) {
			answer(statuses[i]);
			AlertDialog before = dialog();
			top.findViewById(R.id.sgpMyPageBtn).performClick();
			waitFor(() -> dialog() != before);
			assertEquals(text(messages[i]), message());
			press(BUTTON_POSITIVE);
			assertFalse(exited());
		}
		// The last request carried X-Warning-Device 0 and a user agent starting with the app name
		// and its version.
		assertEquals("0", headers.getFirst("X-Warning-Device"));
		assertTrue(headers.getFirst("User-Agent").startsWith("SGP/1.0"));

		// Status 500 shows a message ending in CODE:GS500, and OK ends the process.
		answer(500);
		top.findViewById(R.id.sgpMyPageBtn).performClick();
		waitFor(() -> message().endsWith("CODE:GS500"));
		press(BUTTON_POSITIVE);
		assertTrue(exited());

		// Status 499 asks for a new version, and OK opens the app's page in the store.
		answer(499);
		top = top();
		top.findViewById(R.id.sgpMyPageBtn).performClick();
		waitFor(() -> text(R.string.SGP_MSG_INFO_USE_NEW_VERSION).equals(message()));
		press(BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.solrodex.sgp",
				shadowOf(top).getNextStartedActivity().getDataString());

		// Status 555 has no message of its own here, and the game still opens.
		answer(555);
		tapMyPage(top());
	}

	@Test
	public void movieHoldsButtonsUntilItReturns() throws Exception {
		SgpTopActivity top = top();
		View movieButton = top.findViewById(R.id.sgpMovieBtn);
		movieButton.performClick();
		// The movie button marks itself active and starts the movie for a result with
		// REQUEST_CODE_TOP; a My Page tap meanwhile leaves that button inactive.
		assertTrue(movieButton.isActivated());
		IntentForResult asked = shadowOf(top).getNextStartedActivityForResult();
		assertEquals(SgpTopActivity.REQUEST_CODE_TOP, asked.requestCode);
		top.findViewById(R.id.sgpMyPageBtn).performClick();
		assertFalse(top.findViewById(R.id.sgpMyPageBtn).isActivated());

		SgpMovieActivity movie = Robolectric.buildActivity(SgpMovieActivity.class, asked.intent).setup().get();
		VideoView video = (VideoView) shadowOf(movie).getContentView();
		// The movie screen plays the MOVIE_URL resource and finishes when playback completes.
		assertEquals(app.getResource().getResourceString("MOVIE_URL"), shadowOf(video).getVideoURIString());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(movie.isFinishing());
		shadowOf(top).clearNextStartedActivities();
		// Handing the movie's result back releases the movie button, after which My Page opens the
		// game.
		shadowOf(top).receiveResult(asked.intent, shadowOf(movie).getResultCode(), null);
		assertFalse(movieButton.isActivated());
		tapMyPage(top);
	}
}
