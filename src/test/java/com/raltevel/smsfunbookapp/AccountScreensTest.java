/*
 * Robolectric tests of the account screens, run against a local test server seeded with one user
 * (id 2) and one SMS that user owns. The first test follows text shared from another app into the
 * upload screen, through login, each form check and a category pick, then finds the upload in that
 * user's jokes. The second walks the sign-up form through its checks in order. The third covers My
 * uploads from login to logout. AsyncTasks run inline and the Facebook session is cleared after
 * each test.
 */
package com.raltevel.smsfunbookapp;

import static com.raltevel.smsfunbookapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;

import funbook.server.FunBookServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared-text upload, the upload and sign-up form checks, My uploads' own buttons. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Text of the seeded content item, expected later as the first entry of the user's collection.
	 */
	private static final String ANNS_SMS = "Ann's SMS, already in her collection.";
	private FunBookServer server;

	@Before
	public void startServer() throws Exception {
		// Seeds user 2 and that user's one SMS in category 24, language 2; the logIn helper below
		// uses this user's credentials.
		server = TestSupport.serve("{\"users\":[{\"ui\":2,\"un\":\"Ann\",\"email\":\"ann@example.org\",\"password\":\"annpw\"}],"
				+ "\"content\":[{\"i\":1,\"c\":\"" + ANNS_SMS + "\",\"cat\":24,\"ct\":\"sms\",\"lang\":2,\"ui\":2}]}");
		// Runs each AsyncTask on the calling thread, so network work finishes within the click
		// that started it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		TestSupport.stopServing(server);
		// Clears any Facebook session a test opened, so it cannot carry into the next test.
		Session.setActiveSession(null);
	}

	@Test
	public void textSharedWhileLoggedOutNeedsLoginThenPassesThePageChecksAndUploads() {
		String joke = "A joke shared from another app, long enough to upload.";
		// Limited to this app's package, so exactly one activity is expected to resolve the share.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, joke)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
		assertEquals(1, targets.size());
		ActivityUploadContent upload = open(ActivityUploadContent.class,
				send.setClassName(RuntimeEnvironment.getApplication(), targets.get(0).activityInfo.name));
		assertEquals(joke, text(upload, R.id.SubmitText));
		// Opened while logged out, the upload screen sends the user to login at once.
		assertEquals(ActivityLogin.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

		// Submitting while still logged out asks for the login again.
		upload.findViewById(R.id.buttonNext).performClick();
		TestSupport.waitFor(() -> true);
		upload.findViewById(R.id.buttonSubmit).performClick();
		logIn(next(upload, ActivityLogin.class));
		// Each case reaches the next check. Empty text fails first, then 29 characters are refused
		// for length. Exactly 30 characters pass the length check and stop at the missing
		// category.
		String[][] cases = {{"", "Please enter your content."},
				{"Twenty-nine characters long..", "You need to enter an SMS or a Joke of length more than 30 characters."},
				{"Thirty characters long, exact!", "You need to select the category."}};
		for (String[] c : cases) {
			type(upload, R.id.SubmitText, c[0]);
			upload.findViewById(R.id.buttonSubmit).performClick();
			assertEquals(c[1], alertMessage());
		}
		// Puts the long joke back, so the remaining checks concern type, category and language.
		type(upload, R.id.SubmitText, joke);

		// No type came with the text: the page offers it, and jokes are picked without a second level.
		Spinner typeSpinner = upload.findViewById(R.id.content_type_spinner);
		assertEquals(View.VISIBLE, typeSpinner.getVisibility());
		typeSpinner.setSelection(1);
		TestSupport.waitFor(() -> true);
		upload.findViewById(R.id.content_category_button).performClick();
		// Peeked before next() takes it, so the chooser's result can be delivered back against the
		// same request.
		Intent choose = shadowOf(upload).peekNextStartedActivity();
		ActivityCategoryChoser chooser = next(upload, ActivityCategoryChoser.class);
		pick(chooser, "Desi Veg Jokes");
		// Hands the chooser's result code and intent back to the upload screen as its activity
		// result.
		shadowOf(upload).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("Desi Veg Jokes", text(upload, R.id.content_category_button));
		upload.findViewById(R.id.buttonSubmit).performClick();
		// The language is checked last; position 3, picked next, is the language the later check
		// enables as HINDI.
		assertEquals("You need to select the language.", alertMessage());
		((Spinner) upload.findViewById(R.id.content_language_spinner)).setSelection(3);
		TestSupport.waitFor(() -> true);
		upload.findViewById(R.id.buttonSubmit).performClick();
		// Waits for the dialog with an OK button, which appears once the submit round trip ends.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOk) != null);

		// Ann's jokes in Hindi (language 3) hold it, under the category picked.
		FunBookConfig.setLanguages(upload, new HashSet<String>(Arrays.asList("HINDI")));
		// Only Hindi is enabled before this screen opens, so the collection lists the item just
		// uploaded in that language.
		ActivityContentForUser jokes = open(ActivityContentForUser.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityContentForUser.class).putExtra("USER_ID", 2).putExtra("CONTENT_TYPE", "joke"));
		TestSupport.waitFor(() -> text(jokes, R.id.contentText).contains(joke));
		// Only the end is compared, since the category text carries a prefix.
		assertTrue(text(jokes, R.id.contentCategoryText).endsWith("Veg Jokes"));
	}

	@Test
	public void signUpFormRefusesMissingFieldsBadAgeBadEmailAndDifferentPasswords() {
		ActivitySignUp signUp = open(ActivitySignUp.class, null);
		// Each step fills or mends one field and meets the next check.
		int[] fields = {0, R.id.nameTextSignup, R.id.placeTextSignup, R.id.emailTextSignup, R.id.passwordTextSignup,
				R.id.confirmPasswordTextSignup, R.id.ageTextSignup, R.id.emailTextSignup};
		// Each pass types one value and then submits; a blank form fails on name. The email
		// "cara@example" passes the presence check but fails the format check later, after age.
		// The passwords pw1 and pw2 pass their own checks and fail only at the last step, once the
		// email is mended.
		String[] values = {null, "Cara", "Delhi", "cara@example", "pw1", "pw2", "22", "cara@example.org"};
		String[] errors = {"Please enter your name", "Please enter place", "Please enter your email id", "Please enter a password",
				"Please fill 'confirm password'", "Please enter a valid age", "You have entered an invalid Email Id", "Passwords don't match!"};
		for (int i = 0; i < fields.length; i++) {
			// Zero marks the first pass, which submits the empty form without typing.
			if (fields[i] != 0) {
				type(signUp, fields[i], values[i]);
			}
			signUp.findViewById(R.id.buttonSignup).performClick();
			assertEquals(errors[i], alertMessage());
		}
		// After all eight refusals the screen is still open and no login has been stored.
		assertFalse(signUp.isFinishing() || prefs().getBoolean("isAuthenticated", false));
	}

	@Test
	public void myUploadsLogsInShowsHelpAndLinksThenLogsOut() {
		// setup takes the screen through create, start and resume.
		ActivityController<ActivityMyUploads> controller = Robolectric.buildActivity(ActivityMyUploads.class).setup();
		ActivityMyUploads mine = controller.get();
		assertEquals(View.GONE, mine.findViewById(R.id.loggedInLinearLayout).getVisibility());
		mine.findViewById(R.id.buttonUploadsLogin).performClick();
		logIn(next(mine, ActivityLogin.class));
		// With the network down no link is stored, and the browser button opens nothing.
		System.setProperty("funbook.server", "http://127.0.0.1:1");
		// With the server address pointing where requests fail, the pause and resume make the
		// screen load its account data again and get nothing, so no collection link is stored.
		controller.pause().resume();
		mine.findViewById(R.id.buttonMyCollectionLaunchInBrowser).performClick();
		assertNull(shadowOf(mine).getNextStartedActivity());
		// Points back at the test server; the next resume fetches the real link.
		System.setProperty("funbook.server", server.url());
		controller.pause().resume();
		String link = server.url() + "/collection/2";
		TestSupport.waitFor(() -> text(mine, R.id.myCollectionText).endsWith(link));
		assertEquals(View.GONE, mine.findViewById(R.id.notLoggedInLinearLayout).getVisibility());
		assertEquals("You are logged in as\nAnn (ann@example.org).", text(mine, R.id.logoutFromRalteVelText));

		// Finds the visible Help label anywhere in the window and clicks it.
		tapHelp(mine.getWindow().getDecorView());
		assertEquals(mine.getString(R.string.how_points_are_calculated), alertMessage());
		mine.findViewById(R.id.buttonMyCollectionLaunchInBrowser).performClick();
		Intent browse = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(link, browse.getDataString());
		mine.findViewById(R.id.buttonMyCollectionFbLike).performClick();
		// With no Facebook session, the like button asks the user to connect an account.
		assertTrue(alertMessage().contains("connect to your Facebook Account"));
		mine.findViewById(R.id.buttonMyUploads).performClick();
		ActivityContentForUser collection = next(mine, ActivityContentForUser.class);
		TestSupport.waitFor(() -> ANNS_SMS.equals(text(collection, R.id.contentText)));
		// The title shows position/total before the collection's name.
		assertEquals("1/1 Ann's Collection", collection.getTitle().toString());

		mine.findViewById(R.id.buttonLogoutFromRalteVel).performClick();
		// Confirms the logout dialog through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		// Logout clears both the authenticated flag and the stored password.
		assertFalse(prefs().getBoolean("isAuthenticated", true) || prefs().contains("authPassword"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.notLoggedInLinearLayout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.loggedInLinearLayout).getVisibility());
	}

	/**
	 * Depth-first walk over the view tree: every shown TextView reading exactly "Help" is clicked,
	 * and the walk still goes on into children afterwards.
	 */
	private static void tapHelp(View view) {
		if (view instanceof TextView && view.isShown() && "Help".equals(((TextView) view).getText().toString())) {
			view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			tapHelp(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Types the seeded user's credentials and waits until the login screen finishes.
	 */
	private static void logIn(ActivityLogin login) {
		type(login, R.id.emailText, "ann@example.org");
		type(login, R.id.passwordText, "annpw");
		login.findViewById(R.id.buttonLogin).performClick();
		TestSupport.waitFor(login::isFinishing);
	}






	private static String alertMessage() {
		// Reads the latest alert of the whole test; String.valueOf turns a missing message into
		// the text "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static SharedPreferences prefs() {
		// The same preferences file the app uses for its login state.
		return RuntimeEnvironment.getApplication().getSharedPreferences("RalteVelPrefsFile", 0);
	}
}
