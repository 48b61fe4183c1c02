/*
 * Tests the options menu of the top and game screens: which items show per screen and in release
 * or debug settings, and what each item does, from the about dialog, exit, back and reset to the
 * test notification, host choice, ad callbacks into the page, debug toggles and back-to-top. A
 * last test checks the crash-report keys set when a page starts.
 */
package com.solrodex.sgp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solrodex.sgp.activity.SgpBaseActivity;
import com.solrodex.sgp.activity.SgpTopActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.sgp.common.SgpResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import ads.AdSdk;

public class MenuTest extends Base {
	/**
	 * Matches the default game server address the app reports.
	 */
	private static final String GS = "http://127.0.0.1:18080/";

	private static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Fills a Robolectric menu the way the platform does when the menu is first created.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private static void select(SgpBaseActivity activity, int id) {
		// Items are selected by id alone; the main looper then runs so that dialogs and posted
		// work appear.
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private SgpWebviewActivity page() {
		// The game screen takes the page to load from the URL extra.
		Intent game = new Intent(app, SgpWebviewActivity.class).putExtra("URL", GS + "top?x=1");
		return Robolectric.buildActivity(SgpWebviewActivity.class, game).setup().get();
	}

	private static WebView web(SgpWebviewActivity page) {
		return page.findViewById(R.id.sgpWebview);
	}

	private static String script(SgpWebviewActivity page) {
		// Pages get their answers as evaluated scripts, so the last evaluated script in the
		// WebView is the answer.
		return shadowOf(web(page)).getLastEvaluatedJavascript();
	}

	@Test
	public void menuItemsFollowScreenAndMode() {
		Menu top = menu(top());
		assertFalse(top.findItem(R.id.sgpMenuItemToTop).isVisible());
		assertTrue(top.findItem(R.id.sgpMenuItemHost).isVisible());
		assertFalse(top.findItem(R.id.sgpMenuTapjoyOffeewall).isVisible());
		assertFalse(top.findItem(R.id.sgpMenuItemHistory).isVisible());
		// Item id 1 is the reset item, titled with the init caption outside release mode.
		assertEquals(text(R.string.SGP_CAPTION_INIT), top.findItem(1).getTitle());
		Menu page = menu(page());
		// The game screen shows back-to-top and the offerwall item in place of the host item.
		assertTrue(page.findItem(R.id.sgpMenuItemToTop).isVisible());
		assertFalse(page.findItem(R.id.sgpMenuItemHost).isVisible());
		assertTrue(page.findItem(R.id.sgpMenuTapjoyOffeewall).isVisible());

		// With RELEASE true and DEBUG false the reset item is not added at all, and the push and
		// audience items are hidden while About stays.
		settings("RELEASE", "true", "DEBUG", "false");
		Menu release = menu(top());
		assertNull(release.findItem(1));
		assertFalse(release.findItem(R.id.sgpMenuItemPush).isVisible());
		assertFalse(release.findItem(R.id.sgpMenuItemFB).isVisible());
		assertTrue(release.findItem(R.id.sgpMenuItemAbout).isVisible());
	}

	@Test
	public void aboutShowsVersionAndCopiesInvitation() {
		app.setInvitationCode("INV1");
		SgpTopActivity top = top();
		select(top, R.id.sgpMenuItemAbout);
		View about = shadowOf(dialog()).getView();
		// The version line combines the package's version name and build number, 1.0 and 1 under
		// test.
		assertEquals("Version 1.0  (build 1)", ((TextView) about.findViewById(R.id.sgpVersionBuild)).getText().toString());
		assertEquals("INV1", ((TextView) about.findViewById(R.id.sgpVersionInvite)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.sgpVersionLinked).getVisibility());
		// Copy puts the invitation code on the clipboard and confirms with a dialog.
		about.findViewById(R.id.sgpVersionCopyButton).performClick();
		assertEquals("INV1", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(text(R.string.SGP_MSG_INFO_COPIED_CLIPBOARD), message());

		app.setInvitationCode(null);
		app.setAuthCode("a1");
		app.setGoogleId("g1");
		select(top, R.id.sgpMenuItemAbout);
		about = shadowOf(dialog()).getView();
		// Without an invitation code its row is hidden; with a Google id the linked row shows that
		// id.
		assertEquals(View.GONE, about.findViewById(R.id.sgpVersionInvitBase).getVisibility());
		assertEquals("g1", ((TextView) about.findViewById(R.id.sgpVersionLinked)).getText().toString());
	}

	@Test
	public void exitBackAndInit() throws Exception {
		// A top screen started with a resultCode extra finishes with RESULT_OK on back instead of
		// asking to exit.
		SgpTopActivity caller = Robolectric.buildActivity(SgpTopActivity.class, new Intent().putExtra("resultCode", 1)).setup().get();
		caller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(caller.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
		assertNull(dialog());

		SgpTopActivity top = top();
		select(top, R.id.sgpMenuItemExit);
		assertEquals(text(R.string.SGP_MSG_CONFIRM_EXIT), message());
		// The exit item and the back key show the same confirmation; cancelling keeps the process
		// running.
		press(BUTTON_NEGATIVE);
		assertFalse(exited());
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(text(R.string.SGP_MSG_CONFIRM_EXIT), message());
		press(BUTTON_POSITIVE);
		assertTrue(exited());

		ShadowProcess.clearKilledProcesses();
		app.setAuthCode("a1");
		// Reset with a VM host set clears both the device account and the host's account before
		// the process ends.
		app.getVMManager().setHost("https://vm.example/");
		app.getVMManager().setAuthCode(app, "v1", null);
		select(top, 1);
		assertEquals(text(R.string.SGP_MSG_CONFIRM_INIT), message());
		press(BUTTON_POSITIVE);
		assertTrue(exited());
		assertNull(SgpUtility.getAuthCode(app)[0]);
		assertNull(app.getVMManager().getAuthCodes(app)[0]);
	}

	@Test
	public void pushNotificationOpensTopScreen() {
		select(top(), R.id.sgpMenuItemPush);
		// The push item posts a notification at once; its tap opens the top screen with StartByFCM
		// set.
		Notification sent = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		Intent open = shadowOf(sent.contentIntent).getSavedIntent();
		assertEquals(SgpTopActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("StartByFCM", false));
	}

	@Test
	public void hostChoiceMovesTheServerAddress() throws Exception {
		server.hosts.add("dev1");
		SgpTopActivity top = top();
		// The host names arrive from the server in the background, so the test waits before
		// opening the list.
		waitFor(() -> top.getVM().hasNames());
		select(top, R.id.sgpMenuItemHost);
		ShadowAlertDialog hosts = shadowOf(dialog());
		// Index 0 is the default server, and the host added as dev1 is listed as vm-dev1 at index
		// 1.
		assertEquals("vm-dev1", hosts.getItems()[1].toString());
		hosts.clickOnItem(1);
		// Picking the host moves the server address to that host, and index 0 restores the default
		// address.
		assertEquals("https://vm-dev1.game-host.example/SGP/", top.getGsUrl());
		hosts.clickOnItem(0);
		assertEquals(GS, top.getGsUrl());
	}

	@Test
	public void adsAnswerThePage() {
		SgpWebviewActivity page = page();
		select(page, R.id.sgpMenuTapjoyOffeewall);
		// Each ad item answers the page through a JavaScript callback; with no coins the answer is
		// noCoins and the ad SDK records a show event.
		assertEquals("sgpTapjoyCallback('launchOfferwall')", script(page));
		select(page, R.id.sgpMenuTapjoyCoin);
		assertEquals("sgpTapjoyCallback('noCoins')", script(page));
		assertTrue(AdSdk.events.contains("show:noCoins"));

		select(page, R.id.sgpMenuItemFB);
		// Selecting the audience item twice flips the flag passed to the page from true to false.
		assertEquals("sgpAudienceCallback('YOUR_FB_PLACEMENT_ID',true)", script(page));
		select(page, R.id.sgpMenuItemFB);
		assertEquals("sgpAudienceCallback('YOUR_FB_PLACEMENT_ID',false)", script(page));
	}

	@Test
	public void debugItemsToggleAndToTopReturns() {
		SgpTopActivity top = top();
		select(top, R.id.sgpAnalyze);
		// Analyze adds the debug fragment into the container view under the tag debugFragment, and
		// selecting it again hides it.
		Fragment debug = top.getFragmentManager().findFragmentByTag("debugFragment");
		assertTrue(debug.isVisible());
		assertEquals(R.id.container, ((View) debug.getView().getParent()).getId());
		select(top, R.id.sgpAnalyze);
		assertTrue(debug.isHidden());

		// Heart and progress flip static flags that every activity shares; the progress icon shows
		// the star on or off to match.
		boolean heart = SgpBaseActivity.isMenuShowheartCounter;
		select(top, R.id.sgpMenuItemHeart);
		assertEquals(!heart, SgpBaseActivity.isMenuShowheartCounter);
		boolean progress = SgpResource.isProgressShow;
		select(top, R.id.sgpProgress);
		assertEquals(!progress, SgpResource.isProgressShow);
		assertEquals(SgpResource.isProgressShow ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off,
				shadowOf(menu(top).findItem(R.id.sgpProgress).getIcon()).getCreatedFromResId());

		SgpWebviewActivity page = page();
		select(page, R.id.sgpMenuItemToTop);
		// Back-to-top starts the top screen with TO_TOP set and finishes the game screen.
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(SgpTopActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("TO_TOP", false));
		assertTrue(page.isFinishing());
	}

	@Test
	public void crashReportCarriesPageAndWebView() {
		SgpWebviewActivity page = page();
		WebView web = web(page);
		web.getSettings().setUserAgentString("Mozilla/5.0 (Linux) AppleWebKit Chrome/70.0.1 Mobile Safari");
		// A page start stores the page path relative to the server and the Chrome token of the
		// user agent as crash-report values.
		shadowOf(web).getWebViewClient().onPageStarted(web, GS + "top?x=1", null);
		assertEquals("top?x=1", Crashlytics.values.get("url"));
		assertEquals("Chrome/70.0.1", Crashlytics.values.get("webView"));
	}
}
