/*
 * Checks that choices made on the settings screen reach the other screens. Sort order and
 * languages shape the content request; the adult switch and the category reset change the SMS
 * category list; the login button toggles its label. It also covers category search, the database
 * upgrade from schema version 1 and the share dialog. Screens are mostly opened from the
 * dashboard's buttons by following the intents it starts. Content comes from a local server whose
 * few items are chosen so that the text shown reveals which sort or filter the app sent.
 */
package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import funbook.server.FunBookServer;

import greendroid.widget.item.TextItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsSearchShareTest {

	/**
	 * Set only by the tests that call serve.
	 */
	private FunBookServer server;

	@After
	public void stopServer() {
		TestSupport.stopServing(server);
	}

	/**
	 * Wraps the given comma-separated items in the server's content document.
	 */
	private void serve(String content) throws Exception {
		server = TestSupport.serve("{\"content\":[" + content + "]}");
	}

	/** Taps a dashboard button and starts the screen it asks for. */
	private static <T extends Activity> T fromDashboard(int buttonId, Class<T> screen) {
		ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		dashboard.findViewById(buttonId).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		// Fails if the button leads to a different screen than expected, before that screen is
		// built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens a category's content as ActivityCategoriesDisplay does and returns the first text shown. */
	private static ActivityContentForCategory openContent(String category) {
		// The three extras mirror what the category list sends: the category name, sms as the
		// content type, and the action-bar title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContentForCategory.class)
				.putExtra("CATEGORY", category).putExtra("CONTENT_TYPE", "sms")
				.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", category);
		ActivityContentForCategory screen =
				Robolectric.buildActivity(ActivityContentForCategory.class, intent).setup().get();
		// Waits until any text appears. The caller then checks which served item came first.
		TestSupport.waitFor(() -> shown(screen).length() > 0);
		return screen;
	}

	private static String shown(Activity screen) {
		return ((TextView) screen.findViewById(R.id.contentText)).getText().toString();
	}

	/**
	 * Idles first, so that adapter changes posted by an earlier action, such as a delete or a
	 * filter, are in place before the rows are read. Every row is expected to be a TextItem.
	 */
	private static List<String> names(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextItem) list.getAdapter().getItem(i)).text);
		return names;
	}

	/**
	 * Builds a fresh dashboard and SMS list on each call, so the names reflect the current
	 * settings and stored categories rather than a screen that is already open.
	 */
	private static List<String> smsCategories() {
		return names((ListView) fromDashboard(R.id.btn_sms, ActivityCategoriesDisplay.class)
				.findViewById(android.R.id.list));
	}

	@Test
	public void sortChosenInSettingsReachesContentRequest() throws Exception {
		serve("{\"i\":1,\"c\":\"most viewed\",\"cat\":152,\"lang\":2,\"v\":9},"
				+ "{\"i\":2,\"c\":\"latest\",\"cat\":152,\"lang\":2}");
		ActivitySettings settings = fromDashboard(R.id.btn_settings, ActivitySettings.class);
		Spinner sortBy = settings.findViewById(R.id.sort_by_spinner);
		// Position 3 is the default sort. Selecting position 0 and idling stores the new choice,
		// after which the content screen shows first the item that has no views.
		assertEquals(3, sortBy.getSelectedItemPosition());
		sortBy.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("latest", shown(openContent("Tongue Twister")));
	}

	@Test
	public void adultContentSwitchedOnOpensDisclaimerThenAdultCategoriesShow() {
		ActivitySettings settings = fromDashboard(R.id.btn_settings, ActivitySettings.class);
		assertFalse(smsCategories().contains("For Adults"));
		// Checking the box sends the user to the disclaimer, and setting up that screen is enough
		// for the adult category to appear in a fresh list.
		settings.findViewById(R.id.checkboxEnableAdult).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityDisclaimer.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ActivityDisclaimer.class, next).setup();
		assertTrue(smsCategories().contains("For Adults"));
	}

	@Test
	public void uncheckedLanguageIsDroppedFromContentRequest() throws Exception {
		serve("{\"i\":1,\"c\":\"english\",\"cat\":152,\"lang\":2},{\"i\":2,\"c\":\"hinglish\",\"cat\":152,\"lang\":1}");
		ActivitySettings settings = fromDashboard(R.id.btn_settings, ActivitySettings.class);
		// Hinglish starts checked. Unchecking it leaves only the other item to be shown.
		CheckBox hinglish = settings.findViewById(R.id.checkboxHinglish);
		assertTrue(hinglish.isChecked());
		hinglish.performClick();
		assertEquals("english", shown(openContent("Tongue Twister")));
		settings.findViewById(R.id.checkboxEnglish).performClick();
		settings.findViewById(R.id.checkboxHindi).performClick();
		// With no language left the request goes without one, and every language shows.
		assertEquals("hinglish", shown(openContent("Tongue Twister")));
	}

	@Test
	public void categoryDeletedByLongPressComesBackOnReset() {
		ActivityCategoriesDisplay categories = fromDashboard(R.id.btn_sms, ActivityCategoriesDisplay.class);
		ListView list = categories.findViewById(android.R.id.list);
		String first = names(list).get(0);
		// A long press followed by the first menu entry deletes the first category. It stays gone
		// both in the open list and in a new one until the reset button on the settings screen
		// restores it.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		assertFalse(names(list).contains(first));
		assertFalse(smsCategories().contains(first));
		fromDashboard(R.id.btn_settings, ActivitySettings.class).findViewById(R.id.buttonResetCats).performClick();
		assertTrue(smsCategories().contains(first));
	}

	@Test
	public void upgradeFromVersion1KeepsFavouritesAndAddsEachNewSubcategoryOnce() {
		// Builds a version-1 database by hand, with the earlier table name and columns, so that
		// opening it through DbHelper runs the upgrade.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(DbHelper.DB_NAME, 0, null);
		old.execSQL("CREATE TABLE tbl_favourites (_id INT, content TEXT, type TEXT, ctime DATE)");
		old.execSQL("INSERT INTO tbl_favourites VALUES (7, 'kept', 'SMS', '2012-01-01 10:00:00')");
		old.setVersion(1);
		old.close();
		SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The upgrade must carry the favourite into the new table with its type in lower case, and
		// add each of the two subcategories exactly once.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, DbHelper.TBL_FAVORITES, "content_type = 'sms'"));
		assertEquals(2, DatabaseUtils.queryNumEntries(db, DbHelper.TBL_CATEGORIES, "category_name IN ('Telugu SMS', 'Scary SMS')"));
		db.close();
	}

	@Test
	public void facebookButtonLogsInAndOut() {
		ActivitySettings settings = fromDashboard(R.id.btn_settings, ActivitySettings.class);
		TextView state = settings.findViewById(R.id.textviewFacebookLoginLogout);
		// The label starts on the login text, switches to the logout text after a click and its
		// posted work, and goes back on the second click.
		assertEquals(settings.getString(R.string.settings_fb_login), state.getText().toString());
		settings.findViewById(R.id.buttonFacebookLoginLogout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.settings_logout), state.getText().toString());
		settings.findViewById(R.id.buttonFacebookLoginLogout).performClick();
		assertEquals(settings.getString(R.string.settings_fb_login), state.getText().toString());
	}

	@Test
	public void typingNarrowsSearchAndTapOpensCategory() {
		ActivitySearchCategory search = fromDashboard(R.id.btn_search, ActivitySearchCategory.class);
		ListView list = search.findViewById(R.id.ListView01);
		EditText text = search.findViewById(R.id.EditText01);
		// With no text, the list holds over a hundred categories. Typing narrows it without regard
		// to case, and a category with no subcategories opens its content directly.
		assertTrue(names(list).size() > 100);
		text.setText("tongue");
		assertEquals(Arrays.asList("Tongue Twister"), names(list));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityContentForCategory.class.getName(), next.getComponent().getClassName());
		assertEquals("Tongue Twister", next.getStringExtra("CATEGORY"));

		// A top-level SMS category opens its subcategories; adult ones stay hidden.
		text.setText("brain teasers");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		next = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityCategoriesDisplay.class.getName(), next.getComponent().getClassName());
		assertEquals("Brain Teasers", next.getStringExtra("PARENT_CATEGORY"));
		text.setText("adult");
		assertEquals(0, names(list).size());
	}

	@Test
	public void shareDialogListsTextAppAndStartsItWithContent() throws Exception {
		// Registers one activity that accepts plain-text ACTION_SEND, so the share dialog has
		// exactly one app to list.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		packages.addActivityIfNotPresent(chat);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		packages.addIntentFilterForActivity(chat, filter);
		serve("{\"i\":1,\"c\":\"share me\",\"cat\":152,\"lang\":2}");

		ActivityContentForCategory screen = openContent("Tongue Twister");
		screen.findViewById(R.id.contentButtonMessage).performClick();
		// The second quick action of the message grid opens the dialog that lists apps to share
		// with.
		TestSupport.tapQuickAction(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter apps = dialog.getListView().getAdapter();
		assertEquals(1, apps.getCount());
		TextView name = apps.getView(0, null, dialog.getListView()).findViewById(R.id.app_name);
		assertEquals("com.whatsapp", name.getText().toString());
		// Choosing the row starts that exact component with the content as EXTRA_TEXT. startsWith
		// allows for text appended after the content.
		shadowOf(dialog).clickOnItem(0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(chat, started.getComponent());
		assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).startsWith("share me"));
	}
}
