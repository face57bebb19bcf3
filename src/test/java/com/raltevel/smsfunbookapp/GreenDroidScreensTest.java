/*
 * Exercises the dashboard and the GreenDroid screens reached from it: action-bar items, category
 * lists with their long-press menu, quick-action sort and filter grids, the favourites view and
 * the two-page upload form. Screens are opened either directly or by building the activity named
 * in the intent the previous screen started, so each new screen receives the extras the app itself
 * set. One test needs network content, so it starts a local server through TestSupport with canned
 * JSON. The server field lets tearDown stop it after each test.
 */
package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import funbook.server.FunBookServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GreenDroidScreensTest {

	/**
	 * Only sortGridChangesSortAndFetchesAgain sets this; in the other tests it is still null when
	 * tearDown runs.
	 */
	private FunBookServer server;

	@After
	public void tearDown() {
		TestSupport.stopServing(server);
	}

	/** The first visible text view (button or not) under root showing exactly this text. */
	private static TextView find(View root, String text) {
		// The search is depth-first, so the first match in child order wins. The isShown check
		// skips hidden views that happen to carry the same text.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Throws a NullPointerException when no visible view shows the text. Idling afterwards lets
	 * the click's posted work, such as a dialog or a started activity, settle before the
	 * assertions.
	 */
	private static void tap(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the intent the previous screen started and builds that activity with it, so the new
	 * screen sees exactly the extras the app put there. The cast is unchecked, so a wrong expected
	 * type fails with a ClassCastException where the caller assigns the result.
	 */
	private static <T extends Activity> T startNext(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ActivityDashboard dashboard() {
		return Robolectric.buildActivity(ActivityDashboard.class).setup().get();
	}

	@Test
	public void dashboardHelpItemOpensHelpAndHomeOpensAppPage() {
		ActivityDashboard dashboard = dashboard();
		tap(dashboard, "Help");
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		tap(dashboard, "Home");
		Intent page = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(dashboard.getString(R.string.app_url), page.getDataString());
	}

	@Test
	public void smsCategoryOpensSubcategoriesAndLongPressOffersMenu() throws Exception {
		ActivityDashboard dashboard = dashboard();
		dashboard.findViewById(R.id.btn_sms).performClick();
		ActivityCategoriesDisplay categories = startNext(dashboard);
		assertTrue(find(categories.getWindow().getDecorView(), "SMS Categories") != null);

		// Row 0 is a top-level category, so clicking it reopens this same screen with a parent
		// extra instead of opening content.
		ListView list = (ListView) categories.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		Intent sub = shadowOf(categories).getNextStartedActivity();
		assertEquals(ActivityCategoriesDisplay.class.getName(), sub.getComponent().getClassName());
		assertTrue(sub.getStringExtra("PARENT_CATEGORY") != null);

		// A long press on the first row brings up a context menu whose first entry deletes that
		// category.
		list.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this category", menu.getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void sortGridChangesSortAndFetchesAgain() throws Exception {
		ActivityDashboard dashboard = dashboard();
		dashboard.findViewById(R.id.btn_jokes).performClick();
		ActivityCategoriesDisplay categories = startNext(dashboard);
		shadowOf((ListView) categories.findViewById(android.R.id.list)).performItemClick(0);
		Intent intent = shadowOf(categories).getNextStartedActivity();
		// The category id is derived from the started intent, so the served items match the
		// category the content screen will request.
		String cat = CategoryUtils.getCategoryIdFromString(intent.getStringExtra("CATEGORY"));
		server = TestSupport.serve("{\"content\":["
				+ "{\"i\":1,\"c\":\"Most viewed joke\",\"cat\":" + cat + ",\"ct\":\"joke\",\"lang\":1,\"v\":9},"
				+ "{\"i\":2,\"c\":\"Most liked joke\",\"cat\":" + cat + ",\"ct\":\"joke\",\"lang\":1,\"l\":9}]}");

		ActivityContentForCategory content = Robolectric.buildActivity(ActivityContentForCategory.class, intent).setup().get();
		TextView text = (TextView) content.findViewById(R.id.contentText);
		// Content arrives asynchronously from the local server, so the test waits for the first
		// item. Under the default sort, the item with the most views is shown first.
		TestSupport.waitFor(() -> text.getText().toString().equals("Most viewed joke"));

		// The sort button opens a quick-action grid. Its third action, index 2, fetches the
		// content again so that the most-liked item comes first.
		tap(content, "SortBySize");
		TestSupport.tapQuickAction(2);
		TestSupport.waitFor(() -> text.getText().toString().equals("Most liked joke"));
	}

	@Test
	public void favouritesGridFiltersToJokes() {
		// Writes two favourites straight into the app's database before the screen is built, so
		// the view reads them when it is created.
		SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		addFavourite(db, 1, "A joke", "joke", "2024-01-01 10:00:00");
		addFavourite(db, 2, "An SMS", "sms", "2024-01-02 10:00:00");
		db.close();

		ActivityFavoritesView favourites = Robolectric.buildActivity(ActivityFavoritesView.class).setup().get();
		TextView text = (TextView) favourites.findViewById(R.id.favText);
		// With no filter applied, the favourite with the later ctime, the SMS, is shown first.
		assertEquals("An SMS", text.getText().toString());

		tap(favourites, "Settings");
		// The second action of the settings grid limits the view to jokes. That leaves one item,
		// which the title reports as 1/1.
		TestSupport.tapQuickAction(1);
		assertEquals("A joke", text.getText().toString());
		assertEquals("1/1 of favorite joke", favourites.getTitle().toString());
	}

	/**
	 * insertOrThrow makes a duplicate id or a column the table lacks fail the test at once instead
	 * of being skipped.
	 */
	private static void addFavourite(SQLiteDatabase db, int id, String content, String type, String ctime) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("content", content);
		values.put("content_type", type);
		values.put("ctime", ctime);
		db.insertOrThrow("tbl_favorites", null, values);
	}

	@Test
	public void uploadNextAndBackMoveBetweenPages() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUploadContent.class)
				.putExtra("CONTENT_TYPE", "sms");
		ActivityUploadContent upload = Robolectric.buildActivity(ActivityUploadContent.class, intent).setup().get();
		View next = upload.findViewById(R.id.buttonNext);
		assertTrue(next.isShown());
		// The first page has no back button at all, so findViewById returns null rather than a
		// hidden view.
		assertNull(upload.findViewById(R.id.buttonBack));

		// Next moves to the second page, which shows Back and hides Next. Back reverses this.
		next.performClick();
		View back = upload.findViewById(R.id.buttonBack);
		assertTrue(back.isShown());
		assertFalse(next.isShown());

		back.performClick();
		assertTrue(next.isShown());
		assertFalse(back.isShown());
	}
}
