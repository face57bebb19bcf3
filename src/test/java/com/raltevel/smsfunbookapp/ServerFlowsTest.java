/*
 * Runs end-to-end account and content flows against a FunBookServer started in-process with two
 * seeded users and two items. The flows cover sign-up and login, uploading into a chosen category,
 * liking and rating, reviewing for points, the top-users ranking, a user's summary and collection,
 * and the server's error messages. Login state is read back from the app's shared preferences, so
 * each logIn changes who every later screen acts as. Async tasks are set to run as soon as they
 * are started, and TestSupport.waitFor holds each step until the expected text or state appears.
 */
package com.raltevel.smsfunbookapp;

import static com.raltevel.smsfunbookapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;

import funbook.server.FunBookServer;

import greendroid.widget.item.TextItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in, upload, content, review, top users and collections against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowsTest {

	/**
	 * Both seeded items belong to Bob, and the review screen serves them in turn. The first is
	 * rated good below and the second poor.
	 */
	private static final String BOB_GOOD = "Bob's first SMS: a cat learned to type and sent this.";
	private static final String BOB_POOR = "Bob's second SMS: mostly just filler words, words, words.";
	/**
	 * Ann starts above the 100-point review threshold and Bob below it. The seeded users hold ids
	 * 2 and 3, which is why a new sign-up is expected to get 4.
	 */
	private static final String SEED = "{\"users\":["
			+ "{\"ui\":2,\"un\":\"Ann\",\"email\":\"ann@example.org\",\"password\":\"annpw\",\"place\":\"Pune\",\"age\":30,\"points\":150},"
			+ "{\"ui\":3,\"un\":\"Bob\",\"email\":\"bob@example.org\",\"password\":\"bobpw\",\"place\":\"Goa\",\"age\":25,\"points\":20}],"
			+ "\"content\":[{\"i\":1,\"c\":\"" + BOB_GOOD + "\",\"cat\":36,\"ct\":\"sms\",\"lang\":2,\"ui\":3},"
			+ "{\"i\":2,\"c\":\"" + BOB_POOR + "\",\"cat\":36,\"ct\":\"sms\",\"lang\":2,\"ui\":3}]}";

	private FunBookServer server;

	/**
	 * Runs before each test, so every test starts from the same seed on a fresh server.
	 */
	@Before
	public void startServer() throws Exception {
		server = TestSupport.serve(SEED);
		// The app's calls run as they are made, so a like or rating is on the server before the next screen asks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		TestSupport.stopServing(server);
	}

	/** Fills the sign-up form (the password twice) and submits it. */
	private static ActivitySignUp signUp(String name, String place, String email, String password, String age) {
		ActivitySignUp signUp = open(ActivitySignUp.class, null);
		type(signUp, R.id.nameTextSignup, name);
		type(signUp, R.id.placeTextSignup, place);
		type(signUp, R.id.emailTextSignup, email);
		type(signUp, R.id.passwordTextSignup, password);
		type(signUp, R.id.confirmPasswordTextSignup, password);
		type(signUp, R.id.ageTextSignup, age);
		// Returns right after the click. Callers wait for the outcome themselves: either the
		// screen finishing or an error alert.
		signUp.findViewById(R.id.buttonSignup).performClick();
		return signUp;
	}

	@Test
	public void signUpLogInUploadThenLikeAndRateInTheCategory() {
		ActivitySignUp signUp = signUp("Cara", "Delhi", "Cara@Example.org", "carapw", "22");
		TestSupport.waitFor(signUp::isFinishing);
		int cara = prefs().getInt("authUserId", 0);
		assertEquals(4, cara);

		// Clearing preferences drops the stored login, so the id found after logIn can only have
		// come from the login response. Logging in with the address in lower case also relies on
		// the server matching emails without regard to case.
		prefs().edit().clear().commit();
		logIn("cara@example.org", "carapw");
		assertEquals(cara, prefs().getInt("authUserId", 0));

		ActivityMyUploads uploads = open(ActivityMyUploads.class, null);
		// Waits for the stored user name, which the test treats as the sign that the screen's
		// profile request has returned before the upload starts.
		TestSupport.waitFor(() -> "Cara".equals(prefs().getString("userName", null)));
		uploads.findViewById(R.id.buttonUploadSms).performClick();
		ActivityUploadContent upload = next(uploads, ActivityUploadContent.class);
		String sms = "Cara's upload: an SMS long enough to be accepted by the app.";
		type(upload, R.id.SubmitText, sms);
		upload.findViewById(R.id.buttonNext).performClick();
		upload.findViewById(R.id.content_category_button).performClick();
		// Peeks rather than pops, so the chooser's start intent is still at hand when its result
		// is delivered back to the upload screen. next then removes it and builds the chooser.
		Intent choose = shadowOf(upload).peekNextStartedActivity();
		ActivityCategoryChoser chooser = next(upload, ActivityCategoryChoser.class);
		// The two picks walk from the parent category into the subcategory. The chooser then holds
		// a result code and intent, which receiveResult hands back as if the chooser had finished.
		pick(chooser, "Funny Stuff");
		pick(chooser, "Funny SMS");
		shadowOf(upload).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		((Spinner) upload.findViewById(R.id.content_language_spinner)).setSelection(2);
		TestSupport.waitFor(() -> true);
		upload.findViewById(R.id.buttonSubmit).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.titleText) != null);
		assertEquals("Upload successful!", text(ShadowDialog.getLatestDialog(), R.id.titleText));

		Intent categoryIntent = openFunnySms();
		ActivityContentForCategory content = open(ActivityContentForCategory.class, categoryIntent);
		// The counters are checked before any action, so the later (1) and (1 Votes) can only come
		// from this test's like and rating.
		TestSupport.waitFor(() -> sms.equals(text(content, R.id.contentText)));
		assertEquals("1/1 Funny SMS", content.getTitle().toString());
		assertEquals("by : Cara", text(content, R.id.contentSubmittedBy));
		assertEquals("(0)", text(content, R.id.contentButtonLike));
		assertEquals("(0 Votes)", text(content, R.id.contentRatingBarText));

		content.findViewById(R.id.contentButtonLike).performClick();
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The rating container opens a dialog with its own rating bar. Setting 4 there and
		// confirming sends the vote.
		content.findViewById(R.id.contentRatingBarContainer).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) rate.findViewById(R.id.dialogRatingBar)).setRating(4f);
		button(rate, DialogInterface.BUTTON_POSITIVE);

		// A fresh screen shows what the server now holds: one like, one vote of 4 stars (8 of 10).
		ActivityContentForCategory again = open(ActivityContentForCategory.class, categoryIntent);
		TestSupport.waitFor(() -> sms.equals(text(again, R.id.contentText)));
		assertEquals("(1)", text(again, R.id.contentButtonLike));
		assertEquals("(1 Votes)", text(again, R.id.contentRatingBarText));
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.contentRatingBar)).getRating(), 0f);
	}

	@Test
	public void reviewNeedsMoreThan100PointsAndMovesPointsThenTopUsersAndCollection() {
		// Bob has 20 points, so he is refused with a message. alertMessage yields an empty string
		// until that dialog exists, so the polling never throws.
		logIn("bob@example.org", "bobpw");
		openReview();
		TestSupport.waitFor(() -> alertMessage().startsWith("You need more than 100 points"));

		logIn("ann@example.org", "annpw");
		ActivityReviewContent review = openReview();
		// Ann, with 150 points, is served Bob's first item for review.
		TestSupport.waitFor(() -> BOB_GOOD.equals(text(review, R.id.contentText)));
		assertEquals("Category : Love SMS", text(review, R.id.contentCategoryText));
		((RadioButton) review.findViewById(R.id.radio_good)).setChecked(true);
		// Each submitted verdict awards the reviewer 10 points, reported in a toast, and brings up
		// the next item. After the second item nothing is left, and the screen says so in an
		// alert.
		review.findViewById(R.id.buttonSubmitReview).performClick();
		TestSupport.waitFor(() -> BOB_POOR.equals(text(review, R.id.contentText)));
		assertEquals("Congratulations!! You have gained 10 points for your review.", ShadowToast.getTextOfLatestToast());
		((RadioButton) review.findViewById(R.id.radio_poor)).setChecked(true);
		review.findViewById(R.id.buttonSubmitReview).performClick();
		TestSupport.waitFor(() -> "Right now there is no content available for review. Please try again later.".equals(alertMessage()));

		// Ann: 150 + 2 x 10 for reviewing; Bob: 20 + 10 for the good upload - 100 for the poor one.
		ActivityTopUsers top = open(ActivityTopUsers.class, null);
		ListView list = top.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The ranking follows the point totals in the comment above, so Ann is first and Bob
		// second.
		assertEquals("  1:  Ann", ((TextItem) list.getAdapter().getItem(0)).text);
		assertEquals("  2:  Bob", ((TextItem) list.getAdapter().getItem(1)).text);
		// ListView.performItemClick needs a view, a position and an id. The view is taken from the
		// adapter for row 1, which is Bob's.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Peeked so that the same intent can reopen Bob's summary twice more: once offline and
		// once after the share.
		Intent summaryIntent = shadowOf(top).peekNextStartedActivity();
		ActivityUserSummary summary = next(top, ActivityUserSummary.class);
		TestSupport.waitFor(() -> "Bob".equals(text(summary, R.id.userNameText)));
		assertEquals("-70", text(summary, R.id.yourPointsText));
		assertEquals("2", text(summary, R.id.yourRankText));
		assertEquals("2", text(summary, R.id.totalUploadsText));
		// No shares yet. Sending the item as SMS further down should raise this to 1.
		assertEquals("0", text(summary, R.id.totalSharesText));
		// With the network down the summary has no link, and its browser button opens nothing.
		System.setProperty("funbook.server", "http://127.0.0.1:1");
		ActivityUserSummary offline = open(ActivityUserSummary.class, summaryIntent);
		offline.findViewById(R.id.buttonMyCollectionLaunchInBrowser).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
		// Points the property back at the running server, so the collection and the later summary
		// reach it again.
		System.setProperty("funbook.server", server.url());

		summary.findViewById(R.id.buttonUserUploads).performClick();
		ActivityContentForUser collection = next(summary, ActivityContentForUser.class);
		TestSupport.waitFor(() -> BOB_GOOD.equals(text(collection, R.id.contentText)));
		assertEquals("1/1 Bob's Collection", collection.getTitle().toString());
		// Sending Bob's item as SMS counts as a share on his summary.
		collection.findViewById(R.id.contentButtonMessage).performClick();
		// In the message grid, the first quick action is the one that sends the item as SMS.
		TestSupport.tapQuickAction(0);
		ActivityUserSummary after = open(ActivityUserSummary.class, summaryIntent);
		TestSupport.waitFor(() -> "Bob".equals(text(after, R.id.userNameText)));
		assertEquals("1", text(after, R.id.totalSharesText));

		// Ann's own uploads screen must agree with the ranking: first place, and 150 points plus
		// two 10-point reviews.
		logIn("ann@example.org", "annpw");
		ActivityMyUploads mine = open(ActivityMyUploads.class, null);
		TestSupport.waitFor(() -> "170".equals(text(mine, R.id.yourPointsText)));
		assertEquals("2", text(mine, R.id.totalReviewsText));
		assertEquals("1", text(mine, R.id.yourRankText));
	}

	@Test
	public void serverErrorsAreShownForWrongPasswordAndTakenEmail() {
		// A known email with the wrong password must bring up the server's error and leave the
		// user logged out with the screen still open.
		ActivityLogin login = open(ActivityLogin.class, null);
		type(login, R.id.emailText, "ann@example.org");
		type(login, R.id.passwordText, "wrong");
		login.findViewById(R.id.buttonLogin).performClick();
		TestSupport.waitFor(() -> "Invalid email id or password.".equals(alertMessage()));
		assertFalse(login.isFinishing() || prefs().getBoolean("isAuthenticated", false));

		// The email differs from Ann's only in case, yet the server still treats it as taken, so
		// the sign-up screen stays open.
		ActivitySignUp signUp = signUp("Ann Two", "Pune", "ANN@example.org", "pw", "40");
		TestSupport.waitFor(() -> alertMessage().startsWith("This email id is already registered."));
		assertFalse(signUp.isFinishing());
	}

	/**
	 * Opens a fresh login screen each time. A successful login finishes it, which is what the wait
	 * looks for, so a rejected login leaves the wait unmet.
	 */
	private void logIn(String email, String password) {
		ActivityLogin login = open(ActivityLogin.class, null);
		type(login, R.id.emailText, email);
		type(login, R.id.passwordText, password);
		login.findViewById(R.id.buttonLogin).performClick();
		TestSupport.waitFor(login::isFinishing);
	}

	/**
	 * Reaches the review screen through the uploads screen's button, as a user would, and builds
	 * the screen that button started.
	 */
	private ActivityReviewContent openReview() {
		ActivityMyUploads uploads = open(ActivityMyUploads.class, null);
		uploads.findViewById(R.id.buttonReviewContent).performClick();
		return next(uploads, ActivityReviewContent.class);
	}

	/** SMS categories as the dashboard opens them, then Funny Stuff, Funny SMS: the content screen's intent. */
	private Intent openFunnySms() {
		ActivityCategoriesDisplay top = open(ActivityCategoriesDisplay.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCategoriesDisplay.class).putExtra("CONTENT_TYPE", "sms"));
		pick(top, "Funny Stuff");
		ActivityCategoriesDisplay sub = next(top, ActivityCategoriesDisplay.class);
		pick(sub, "Funny SMS");
		// Popped here so the caller can use the intent to open the content screen more than once.
		Intent intent = shadowOf(sub).getNextStartedActivity();
		assertEquals(ActivityContentForCategory.class.getName(), intent.getComponent().getClassName());
		return intent;
	}







	/**
	 * Unlike a bare click, this also passes through waitFor, with a condition that holds at once,
	 * before returning.
	 */
	private static void button(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestSupport.waitFor(() -> true);
	}

	/**
	 * Returns an empty string when no alert has been shown or it has no message, so callers can
	 * use startsWith or equals inside waits without a NullPointerException.
	 */
	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Mode 0 is private mode. The app keeps login state such as authUserId and isAuthenticated in
	 * this file.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RalteVelPrefsFile", 0);
	}
}
