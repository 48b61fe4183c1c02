/*
 * Tests the application object: debug and crash-report switches at start, account ids that survive
 * a simulated process restart, resetting to a new account, separate accounts per staging host, and
 * the game-server query parameters.
 */
package com.solrodex.sgp;

import static org.junit.Assert.*;

import android.content.Context;

import com.solrodex.sgp.e.SgpLog;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AppTest extends Base {
	/** the process started again: a new application on the same device */
	private SgpApplication restarted() {
		// A new instance attached to the first one's base context reads what earlier instances
		// saved, as after a process restart; its onCreate is not called here.
		SgpApplication again = new SgpApplication();
		ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, again, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));
		return again;
	}

	@Test
	public void startSetsLoggingAndCrashReporting() {
		// The shipped settings start in debug mode with crash reporting running.
		assertTrue(SgpLog.getDebugMode());
		assertTrue(io.fabric.sdk.android.Fabric.isStarted());
		assertTrue(app.getCrashlytics());

		SgpApplication off = restarted();
		settings("FABRIC", "false");
		// settings() replaced mRes only on app, so the changed resources are copied into the new
		// instance before its onCreate reads FABRIC.
		ReflectionHelpers.setField(off, "mRes", ReflectionHelpers.getField(app, "mRes"));
		off.onCreate();
		assertFalse(off.getCrashlytics());
	}

	@Test
	public void accountOutlivesTheProcess() {
		app.setTermId("t1");
		app.setAuthCode(new SgpUser("t1", "a1", "g1", "f1"));
		SgpApplication again = restarted();
		assertEquals("t1", again.getTermId());
		assertEquals("a1", again.getAuthCode());
		assertEquals("g1", again.getGoogleId());
		assertEquals("f1", again.getFacebookId());
		assertFalse(again.canCreateNewId());
		SgpApplication fresh = restarted();
		// Changing only the Google id keeps the auth code and Facebook id saved earlier.
		fresh.setGoogleId("g3");
		fresh = restarted();
		assertEquals("a1", fresh.getAuthCode());
		assertEquals("g3", fresh.getGoogleId());
		assertEquals("f1", fresh.getFacebookId());

		// The older instance again still writes to the shared storage, so a later restart sees a2
		// and g2.
		again.setAuthCode("a2");
		again.setGoogleId("g2");
		SgpApplication third = restarted();
		assertEquals("a2", third.getAuthCode());
		assertEquals("g2", third.getGoogleId());
	}

	@Test
	public void nothingSavedOrDeletedMeansNewAccount() throws Exception {
		// With nothing saved, the auth code reads as an empty string, and saving an empty code
		// still counts as having no account.
		assertEquals("", app.getAuthCode());
		assertTrue(app.canCreateNewId());
		app.setAuthCode("");
		assertTrue(restarted().canCreateNewId());

		app.setAuthCode("a1");
		// Deleting the data file makes the next start report no account.
		assertTrue(SgpUtility.deleteDataFile(app, null, true));
		assertEquals("", restarted().getAuthCode());
		assertTrue(restarted().canCreateNewId());
	}

	@Test
	public void stagingKeepsAccountPerHost() {
		app.setAuthCode("device");
		// Setting a VM host switches to that host's own account slot, so the device code is hidden
		// and each host starts with none.
		app.getVMManager().setHost("https://vm-a.example/");
		assertNull(app.getAuthCode());
		app.setAuthCode(new SgpUser(null, "hostA", null, "fbA"));
		assertEquals("hostA", app.getAuthCode());
		assertEquals("fbA", app.getFacebookId());
		app.getVMManager().setHost("https://vm-b.example/");
		assertNull(app.getAuthCode());

		// Clearing the host brings the device account back, also after a restart.
		app.getVMManager().clearHost();
		assertEquals("device", app.getAuthCode());
		assertEquals("device", restarted().getAuthCode());
	}

	@Test
	public void gsParamCarriesAccount() {
		app.setTermId("t1");
		app.setAuthCode("a1");
		// The parameters follow the given separator in a fixed order: owner id, term id, then
		// market type 2.
		assertEquals("?opensocial_owner_id=a1&sgp_term_id=t1&sgp_market_type=2", app.getGsParam("?"));
	}
}
