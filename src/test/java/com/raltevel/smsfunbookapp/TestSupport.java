package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import funbook.server.FunBookServer;

import greendroid.widget.item.TextItem;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the screen tests: waiting for work that the app hands to background threads
 * (AsyncTask, HTTP calls), starting screens, tapping list rows, typing and reading text.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline, since the awaited work runs on real threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Background threads post their results to the main looper, so idling runs them before
			// each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				// Gives those threads time to progress between checks without spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing, so the runner still sees the
				// interrupt.
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the shadow's queue, so a later call sees a later start. If no
		// activity was started, this is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	static void pick(Activity activity, String name) {
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row must be a TextItem; any other item type fails the cast.
			if (name.equals(((TextItem) list.getAdapter().getItem(i)).text)) {
				// A fresh row view is built for the click, and the row position is passed as its
				// id too.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no list row " + name);
	}

	/** Taps the action at this position in the quick action popup showing now. */
	static void tapQuickAction(int position) {
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Positions count the popup content view's children in layout order.
		popup.getChildAt(position).performClick();
		// Runs what the tap posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Starts the server stand-in with this seed and points the app's calls at it. */
	static FunBookServer serve(String seedJson) throws IOException {
		// Port 0 lets the system pick a free port.
		FunBookServer server = FunBookServer.start(0, seedJson);
		System.setProperty("funbook.server", server.url());
		return server;
	}

	/** Points the app back at its own URLs and stops the server, if one was started. */
	static void stopServing(FunBookServer server) {
		// System properties outlive the test, so this is cleared even when server is null.
		System.clearProperty("funbook.server");
		if (server != null) {
			server.stop();
		}
	}
}
