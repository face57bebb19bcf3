/*
 * Robolectric tests of the content screens against a local test server. They cover paging, read
 * filters, the message bar and ads in a category, a user's collection, and the favourites screen,
 * which reads only the local database. serve seeds numbered items and sets the sort order. The
 * helpers drive the screens by view id, action bar label and quick action position, and waitTitle
 * polls the "position/total name" title until a fetch lands. Tests that need a server start one
 * with serve, and the After method stops it.
 */
package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import funbook.server.FunBookServer;

import greendroid.app.ActionBarActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pages of 20, the read filter, the message bar, ads, a collection and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	/**
	 * Set by serve and stopped after each test.
	 */
	private FunBookServer server;

	@After
	public void stopServer() {
		TestSupport.stopServing(server);
	}

	/** "item 1".."item count" in Funny SMS (24) by Ann (2), then more; latest (highest id) first. */
	private void serve(int count, String more) throws Exception {
		// Builds the items as comma-separated JSON objects; for count 3 the ids are 1, 2 and 3.
		// more is appended right after them, so it must begin with a comma.
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= count; i++)
			items.append(i > 1 ? "," : "").append("{\"i\":" + i + ",\"c\":\"item " + i + "\",\"cat\":24,\"ui\":2}");
		server = TestSupport.serve("{\"users\":[{\"ui\":2,\"un\":\"Ann\"}],\"content\":[" + items + more + "]}");
		// Sort value 0 gives the order these tests expect: highest id first.
		FunBookUtils.setIntInSharedPreferences(getApplication(), "defaultSortByValue", 0);
	}

	/** Opens Funny SMS as ActivityCategoriesDisplay does. */
	private static ActivityController<ActivityContentForCategory> openFunnySms() {
		// Uses the same extras the category list sends, so the screen opens as it does in the app.
		Intent intent = new Intent(getApplication(), ActivityContentForCategory.class)
				.putExtra("CATEGORY", "Funny SMS").putExtra("CONTENT_TYPE", "sms")
				.putExtra(ActionBarActivity.GD_ACTION_BAR_TITLE, "Funny SMS");
		return Robolectric.buildActivity(ActivityContentForCategory.class, intent).setup();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitTitle(Activity screen, String title) {
		// Polls, because content arrives from the server after the screen has opened.
		TestSupport.waitFor(() -> title.equals(screen.getTitle().toString()));
	}

	/** Taps, waits for the title, checks the text. */
	private static void tap(Activity screen, int id, String content, String title) {
		screen.findViewById(id).performClick();
		waitTitle(screen, title);
		assertEquals(content, text(screen, R.id.contentText));
	}

	/** Taps the action bar item so named (if any), then the quick action at this position. */
	private static void quickAction(Activity screen, String barItem, int position) {
		// The bar item is found by its text; null means a quick action bar is already open.
		if (barItem != null) find(screen.getWindow().getDecorView(), barItem).performClick();
		TestSupport.tapQuickAction(position);
	}

	private static View find(View root, String word) {
		// Depth-first, and the first match wins; returns null when no TextView has exactly that
		// text.
		if (root instanceof TextView && word.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), word);
			if (found != null) return found;
		}
		return null;
	}

	private static void jump(Activity screen, String to) {
		// Quick action 5 under this bar item opens the jump dialog.
		quickAction(screen, "SortBySize", 5);
		// The target number goes into the EditText that the dialog holds as the first child of its
		// custom view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(to);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted main-thread work, so the jump has taken effect before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesOf20AreFetchedFromTheirStartAndTcBoundsNextPreviousAndJump() throws Exception {
		serve(45, "");
		Activity screen = openFunnySms().get();
		// With 45 items, position n shows "item (46 - n)": position 1 shows item 45.
		waitTitle(screen, "1/45 Funny SMS");
		assertEquals("item 45", text(screen, R.id.contentText));
		jump(screen, "20");
		// Position 21 lies on the second page of 20, and 46 - 21 = 25.
		tap(screen, R.id.contentButtonNext, "item 25", "21/45 Funny SMS");
		// Going back across the page boundary reaches position 20, which shows item 26.
		tap(screen, R.id.contentButtonPrevious, "item 26", "20/45 Funny SMS");
		jump(screen, "45");
		waitTitle(screen, "45/45 Funny SMS");
		assertEquals("item 1", text(screen, R.id.contentText));
		// Already on position 45, so next is refused with a toast.
		screen.findViewById(R.id.contentButtonNext).performClick();
		assertEquals("You are at the end.", ShadowToast.getTextOfLatestToast());
		// 46 exceeds the total of 45 and is refused.
		jump(screen, "46");
		assertEquals("Bad Jump!!! :(", ShadowToast.getTextOfLatestToast());
		jump(screen, "1");
		waitTitle(screen, "1/45 Funny SMS");
		screen.findViewById(R.id.contentButtonPrevious).performClick();
		assertEquals("You are at the start.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readMarkIsKeptAndTheReadAndUnreadFiltersSplitTheCategory() throws Exception {
		serve(3, "");
		ActivityController<ActivityContentForCategory> first = openFunnySms();
		Activity screen = first.get();
		waitTitle(screen, "1/3 Funny SMS");
		// Eye quick action 1 is the read filter; nothing has been read yet.
		quickAction(screen, "Eye", 1);
		assertEquals("There is no read content in this category which is in .", ShadowToast.getTextOfLatestToast());
		// Position 0 shows everything again.
		quickAction(screen, "Eye", 0);
		waitTitle(screen, "1/3 Funny SMS");
		tap(screen, R.id.contentButtonNext, "item 2", "2/3 Funny SMS");
		screen.findViewById(R.id.contentButtonRead).performClick();
		assertEquals("Marked as read.", ShadowToast.getTextOfLatestToast());
		// Destroying the screen and opening a new one shows that the read mark comes from stored
		// state, not from the screen.
		first.pause().stop().destroy();

		Activity again = openFunnySms().get();
		waitTitle(again, "1/3 Funny SMS");
		quickAction(again, "Eye", 1);
		// Only item 2 was marked, so the read filter holds one item.
		waitTitle(again, "1/1 Funny SMS");
		assertEquals("item 2", text(again, R.id.contentText));
		// Position 2 is the unread filter: items 3 and 1, highest id first.
		quickAction(again, "Eye", 2);
		waitTitle(again, "1/2 Funny SMS");
		tap(again, R.id.contentButtonNext, "item 1", "2/2 Funny SMS");
	}

	@Test
	public void messageBarSendsSmsAndCopiesUploaderOpensSummaryAndAdsShow() throws Exception {
		serve(1, "");
		Activity screen = openFunnySms().get();
		waitTitle(screen, "1/1 Funny SMS");
		// The metadata counts the text that will be sent, with the share line appended.
		assertEquals("31 Chars (1 SMS)", text(screen, R.id.contentMetaData));
		String sent = "item 1\nVia http://share-app.example/dl";
		screen.findViewById(R.id.contentButtonMessage).performClick();
		// Position 0 of the message bar sends an SMS through the view intent.
		quickAction(screen, null, 0);
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " vnd.android-dir/mms-sms", sms.getAction() + " " + sms.getType());
		assertEquals(sent, sms.getStringExtra("sms_body"));
		screen.findViewById(R.id.contentButtonMessage).performClick();
		// Position 2 copies the same text to the clipboard.
		quickAction(screen, null, 2);
		ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sent, clip.getPrimaryClip().getItemAt(0).getText().toString());

		assertEquals("by : Ann", text(screen, R.id.contentSubmittedBy));
		// Tapping the uploader line opens that user's summary, passing the id and the name.
		screen.findViewById(R.id.contentSubmittedBy).performClick();
		Intent summary = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityUserSummary.class.getName(), summary.getComponent().getClassName());
		assertEquals(2, summary.getIntExtra("USER_ID", 0));
		assertEquals("Ann", summary.getStringExtra("USER_NAME"));

		// The banner is added with the first page; the interstitial, loaded after 20 s, shows on back.
		assertTrue(((ViewGroup) screen.findViewById(R.id.contentAdViewContainer)).getChildAt(0) instanceof AdView);
		// Advances the main looper clock by 20 s, so the delayed interstitial load runs before
		// back is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back shows the interstitial and still finishes the screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && screen.isFinishing());
	}

	@Test
	public void collectionPagesFromStartAndTheTypeGridAsksForJokes() throws Exception {
		// Seeds 21 SMS items plus one joke with id 22 in category 174, for 22 in all.
		serve(21, ",{\"i\":22,\"c\":\"a joke\",\"cat\":174,\"ct\":\"joke\",\"ui\":2}");
		Intent intent = new Intent(getApplication(), ActivityContentForUser.class)
				.putExtra(ActionBarActivity.GD_ACTION_BAR_TITLE, "Ann's").putExtra("USER_ID", 2);
		Activity screen = Robolectric.buildActivity(ActivityContentForUser.class, intent).setup().get();
		waitTitle(screen, "1/22 Ann's");
		// Position n shows item 23 - n. The joke (id 22) is at position 1, then item 21 at
		// position 2, down to item 1 at position 22.
		for (int n = 2; n <= 22; n++)
			tap(screen, R.id.contentButtonNext, "item " + (23 - n), n + "/22 Ann's");
		// The second page's request replaced the first page's start with its own.
		Field request = ActivityContentForUser.class.getDeclaredField("urlWithParamsFetchContent");
		request.setAccessible(true);
		// Exactly one start parameter means each page request replaces the previous start instead
		// of adding another.
		assertEquals(1, ((URLWithParams) request.get(screen)).nameValuePairs.stream().filter(p -> p.getName().equals("start")).count());
		assertEquals("Category : Funny SMS", text(screen, R.id.contentCategoryText));
		// Settings quick action 1 narrows the collection to jokes, which leaves one item.
		quickAction(screen, "Settings", 1);
		waitTitle(screen, "1/1 Ann's");
		assertEquals("a joke", text(screen, R.id.contentText));
	}

	@Test
	public void favouritesBrowseLatestFirstAndDeleteShowsTheNextOrLastOne() {
		// Writes through the app's own DbHelper, so the screen reads the same table; the database
		// is closed before the screen opens.
		SQLiteDatabase db = new DbHelper(getApplication()).getWritableDatabase();
		for (int id = 1; id <= 3; id++) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			// Id 2 is a joke and the others are SMS; ctime rises with id, so id 3 is the latest.
			values.put("content_type", id == 2 ? "joke" : "sms");
			values.put("content", values.getAsString("content_type") + " " + id);
			values.put("ctime", "2024-01-0" + id + " 10:00:00");
			db.insertOrThrow("tbl_favorites", null, values);
		}
		db.close();
		Activity fav = Robolectric.buildActivity(ActivityFavoritesView.class).setup().get();
		// The screen opens on the latest favourite, and all types are listed.
		assertEquals("sms 3", text(fav, R.id.favText));
		fav.findViewById(R.id.favButtonNext).performClick();
		assertEquals("2/3 of all favorites", fav.getTitle().toString());
		// Deleting the item at position 2 shows the one that followed it, now 2 of 2.
		fav.findViewById(R.id.favButtonDelete).performClick();
		assertEquals("sms 1", text(fav, R.id.favText));
		assertEquals("2/2 of all favorites", fav.getTitle().toString());
		fav.findViewById(R.id.favButtonNext).performClick();
		assertEquals("You are at the end of favorites.", ShadowToast.getTextOfLatestToast());
		// Deleting the last favourite in the list shows the one before it.
		fav.findViewById(R.id.favButtonDelete).performClick();
		assertEquals("sms 3", text(fav, R.id.favText));
		assertEquals("1/1 of all favorites", fav.getTitle().toString());
		fav.findViewById(R.id.favButtonDelete).performClick();
		// The title changes once no favourites are left.
		assertEquals("No Favorites", fav.getTitle().toString());
	}
}
