/*
 * Drives the launcher screen through Robolectric to check the first-run dialogs, the exit dialog
 * shown on back press and the rating request that appears on later launches. Each test starts
 * whatever activity the manifest's launch intent names and reads the resulting dialogs through
 * Robolectric's shadows. Launch counters live in shared preferences, and the second test seeds
 * them before starting.
 */
package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * Resolves the launcher class from the package manager instead of naming it, so the test also
	 * checks that the manifest's launcher entry points at the dashboard. If there is no launch
	 * intent, getComponent throws on null. setup() takes the activity through create, start and
	 * resume, so its dialogs are already showing when this returns.
	 */
	private Activity startLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/**
	 * Idling the main looper after the click lets posted work run, such as dismissing this dialog
	 * and showing the next one, before the test reads the latest dialog.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchLeadsToAdultPromptAndBackOffersExit() throws Exception {
		Activity dashboard = startLauncher();
		assertTrue(dashboard.getApplication() instanceof RalteVelApplication);
		assertTrue(dashboard instanceof ActivityDashboard);
		assertEquals(3, FunBookConfig.getLanguages(dashboard).size());

		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's new in version 2.2", shadowOf(whatsNew).getTitle().toString());
		// Dismissing the what's-new dialog is what brings the setup prompt up as the latest
		// dialog.
		click(whatsNew, DialogInterface.BUTTON_POSITIVE);

		AlertDialog adultPrompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Setup", shadowOf(adultPrompt).getTitle().toString());
		assertFalse(FunBookConfig.getDisplayAdultContent(dashboard));
		click(adultPrompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(FunBookConfig.getDisplayAdultContent(dashboard));

		// The first back press is cancelled and must leave the activity running. The second one
		// uses the exit button, which finishes it.
		dashboard.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.buttonCancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(dashboard.isFinishing());

		dashboard.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonExit).performClick();
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void ratingRequestOnFourthLaunchAndAgainAfterRemindMeLater() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(FunBookConfig.PREFS_FILE, 0);
		// Marks the first-run dialog as seen and records three earlier launches, so this start
		// counts as the fourth and goes straight to the rating request.
		prefs.edit().putBoolean("firstTimeLaunch_v2.2", false).putInt("launchCount", 3).commit();

		startLauncher();
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A humble request.", shadowOf(request).getTitle().toString());
		click(request, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(4, prefs.getInt("launchCount", 0));

		// Clears the recorded dialogs so the null check below sees only what the fifth launch
		// shows, not the request left from the fourth.
		ShadowAlertDialog.reset();
		startLauncher();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the count forced to 6 the request returns. Accepting it opens the store page for
		// this package and turns remindMeLater off.
		prefs.edit().putInt("launchCount", 6).commit();
		Activity dashboard = startLauncher();
		request = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(request);
		click(request, DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(dashboard).getNextStartedActivity();
		assertEquals("market://details?id=com.raltevel.smsfunbookapp", market.getDataString());
		assertFalse(prefs.getBoolean("remindMeLater", true));
	}
}
