/*
 * Tests the Facebook button on the top screen against the local game server: taking over the
 * account that holds the Facebook id, creating one, keeping, replacing or linking the device
 * account, logging out after failed or refused logins, and stopping on a play limit.
 */
package com.solrodex.sgp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.solrodex.sgp.activity.SgpTopActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ads.AdSdk;

public class FacebookTest extends Base {
	/** taps the Facebook button and answers the login screen */
	private static void login(SgpTopActivity top, int result, String userId) {
		top.findViewById(R.id.sgpTopFacebookBtn).performClick();
		// The button starts the login screen for a result with request code 64206; clearing the
		// started activities keeps a later started() call from returning it.
		IntentForResult asked = shadowOf(top).getNextStartedActivityForResult();
		assertEquals(64206, asked.requestCode);
		shadowOf(top).clearNextStartedActivities();
		// The login result carries the Facebook user id in the user_id extra.
		shadowOf(top).receiveResult(asked.intent, result, new Intent().putExtra("user_id", userId));
	}

	private static void opensGame(SgpTopActivity top) throws Exception {
		assertEquals(SgpWebviewActivity.class.getName(), started(top).getComponent().getClassName());
	}

	private static boolean loggedIn() {
		return LoginManager.getInstance().current != null;
	}

	@Test
	public void noAccountTakesOverTheServersAccount() throws Exception {
		// With no account on the device, the server account linked to fb1 becomes the device
		// account, term id included.
		account("a1", "fb1", 0);
		SgpTopActivity top = top();
		login(top, Activity.RESULT_OK, "fb1");
		opensGame(top);
		assertEquals("a1", app.getAuthCode());
		assertEquals("t-a1", app.getTermId());
		assertEquals("fb1", app.getFacebookId());
	}

	@Test
	public void noAccountCreatesOneWithFacebookId() throws Exception {
		SgpTopActivity top = top();
		login(top, Activity.RESULT_OK, "fb1");
		opensGame(top);
		String auth = app.getAuthCode();
		// The created server account holds the Facebook id, and the ad SDK records an install for
		// the new auth code.
		assertEquals("fb1", server.accounts.get(auth).getString("facebook_id"));
		assertEquals("fb1", app.getFacebookId());
		assertTrue(AdSdk.events.contains("install:" + auth));
	}

	@Test
	public void accountOnDeviceKeptOverwrittenOrLinked() throws Exception {
		account("a1", "fb1", 0);
		account("b2", "fb2", 0);
		app.setAuthCode("a1");
		SgpTopActivity top = top();
		login(top, Activity.RESULT_OK, "fb1");
		opensGame(top);
		// The id already linked to the device account opens the game without asking.
		assertEquals("a1", app.getAuthCode());

		top = top();
		login(top, Activity.RESULT_OK, "fb2");
		// An id held by another account asks for confirmation; declining keeps a1 and logs out.
		waitFor(() -> dialog() != null && text(R.string.SGP_MSG_CONFIRM_FACEBOOK).equals(message()));
		press(BUTTON_NEGATIVE);
		assertEquals("a1", app.getAuthCode());
		assertFalse(loggedIn());
		login(top, Activity.RESULT_OK, "fb2");
		waitFor(() -> dialog().isShowing());
		// Accepting switches the device to b2, the account that holds fb2.
		press(BUTTON_POSITIVE);
		opensGame(top);
		assertEquals("b2", app.getAuthCode());
		assertEquals("fb2", app.getFacebookId());

		top = top();
		login(top, Activity.RESULT_OK, "fb3");
		opensGame(top);
		// An id that no account holds is linked on the server to the current account.
		assertEquals("fb3", server.accounts.get("b2").getString("facebook_id"));
	}

	@Test
	public void failedLoginsAndRefusalsLogOut() throws Exception {
		SgpTopActivity top = top();
		login(top, Activity.RESULT_CANCELED, null);
		assertFalse(loggedIn());
		// A cancelled result and any other non-OK result both leave the user logged out.
		login(top, Activity.RESULT_FIRST_USER, null);
		assertFalse(loggedIn());

		app.setAuthCode("a1");
		// With every request answered 433, the login succeeds, then the not-registered message
		// appears and the user is logged out.
		answer(433);
		login(top, Activity.RESULT_OK, "fb1");
		assertTrue(loggedIn());
		waitFor(() -> dialog() != null);
		assertEquals(text(R.string.SGP_MSG_ERR_NOT_REGISTER_GOOGLEID), message());
		assertFalse(loggedIn());
	}

	@Test
	public void limitedAccountStops() throws Exception {
		account("a1", "fb1", 1);
		login(top(), Activity.RESULT_OK, "fb1");
		waitFor(() -> dialog() != null);
		assertEquals(text(R.string.SGP_MSG_ERR_LIMIT_PLAY), message());
		assertFalse(loggedIn());
		press(BUTTON_POSITIVE);
		// Confirming the play-limit message ends the process.
		assertTrue(exited());
	}
}
