/*
 * Drives the app's third-party parts under Robolectric: the offer bar behind the exit dialog's
 * Free Apps button, an image drawable fetched from a URL, the contact screen's captcha and a
 * Facebook share of a content item. Two tests start local servers, a seeded FunBookServer for
 * content and a JDK HttpServer for a PNG, kept in fields so tearDown can stop them. Dialogs and
 * popups are read through Robolectric's latest-shown lookups, and work posted to the main looper
 * runs only when a step idles it.
 */
package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appbrain.a.u;
import com.appbrain.d.h;
import com.facebook.Session;
import com.rogerlemmonapps.captcha.Captcha;
import com.sun.net.httpserver.HttpServer;

import funbook.server.FunBookServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyFlowsTest {

	/**
	 * Set only by the Facebook test and null elsewhere, which stopServing accepts.
	 */
	private FunBookServer server;
	/**
	 * Set only by the drawable test, hence the null check in tearDown.
	 */
	private HttpServer images;

	@After
	public void tearDown() {
		// Also clears the funbook.server property, so a later test does not call a stopped server.
		TestSupport.stopServing(server);
		if (images != null) {
			// A delay of 0 stops at once without waiting for open exchanges.
			images.stop(0);
		}
		// The sign-in session is static; a later test's application must start signed out.
		Session.setActiveSession(null);
	}

	/** The offer bar in the activity's content frame, or null. */
	private static ViewGroup offerBar(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Only direct children of the content frame are checked, and the bar is known by its tag,
		// the offer bar class's name.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (u.class.getName().equals(content.getChildAt(i).getTag())) {
				return (ViewGroup) content.getChildAt(i);
			}
		}
		return null;
	}

	/** Dialog buttons hand their clicks to the main looper. */
	private static void clickPositive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapFreeApps(Activity dashboard) {
		// Back on the dashboard shows the exit dialog, so the latest dialog is the one holding the
		// Free Apps button.
		dashboard.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonFreeApps).performClick();
		// A bar shown right after one was hidden comes 200 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void freeAppsShowsAnOfferBarThatClosesOrOpensTheOffer() {
		Activity dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		tapFreeApps(dashboard);
		ViewGroup bar = offerBar(dashboard);
		assertNotNull(bar);
		assertTrue(((TextView) bar.getChildAt(0)).getText().length() > 0);
		TextView close = (TextView) bar.getChildAt(1);
		// Child 0 holds the offer text, child 1 the close mark, the multiplication sign U+00D7.
		assertEquals("\u00d7", close.getText().toString());
		close.performClick();
		assertNull(offerBar(dashboard));
		// Closing by the mark starts nothing, unlike the tap on the bar further down.
		assertNull(shadowOf(dashboard).getNextStartedActivity());

		tapFreeApps(dashboard);
		offerBar(dashboard).performClick();
		assertNull(offerBar(dashboard));
		Intent offer = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertTrue(offer.getDataString().startsWith("market://details?id="));
	}

	@Test
	public void urlDrawableShowsTheImageServedAtItsUrl() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7 by 5 PNG built in memory, so the bitmap's size alone shows the served image was
		// decoded.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/offer.png", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();

		h drawable = new h(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + images.getAddress().getPort() + "/offer.png");
		// waitFor idles the main looper each round, so work posted back to it runs; it fails after
		// ten seconds.
		TestSupport.waitFor(() -> drawable.getCurrent() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		assertEquals(7, shown.getWidth());
		assertEquals(5, shown.getHeight());
	}

	@Test
	public void contactUsRefusesAWrongCaptchaAndOffersMailForTheRightOne() {
		Activity dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		dashboard.findViewById(R.id.btn_contact).performClick();
		ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		EditText entry = contact.findViewById(R.id.editTextVerifyCaptcha);
		View verify = contact.findViewById(R.id.buttonVerifyCaptcha);

		entry.setText("wrong!");
		verify.performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Captcha text don't match.", shadowOf(refused).getMessage().toString());
		Captcha first = contact.captcha;
		clickPositive(refused);
		// Confirming the refusal replaces the captcha object.
		assertNotSame(first, contact.captcha);
		ImageView image = contact.findViewById(R.id.imageViewCaptcha);
		// The image view shows exactly the new captcha's bitmap object.
		assertSame(contact.captcha.image, ((BitmapDrawable) image.getDrawable()).getBitmap());

		// The right answer is read from the current captcha itself.
		entry.setText(contact.captcha.answer);
		verify.performClick();
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:service@app.example", mail.getDataString());
		assertTrue(contact.isFinishing());
	}

	private static void tapFacebookShare(Activity screen) {
		screen.findViewById(R.id.contentButtonMessage).performClick();
		// The message button opens a quick action popup; child 3 of its content is the Facebook
		// action.
		PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) actions.getContentView()).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet; a null message becomes the text "null".
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	@Test
	public void facebookShareOfAContentItemEndsInTheSuccessMessage() throws Exception {
		// Seeds one user and one sms content item, which the category screen loads from this
		// server.
		server = TestSupport.serve("{\"users\":[{\"ui\":1,\"un\":\"Ann\"}],\"content\":"
				+ "[{\"i\":1,\"c\":\"A joke worth sharing\",\"cat\":24,\"ct\":\"sms\",\"lang\":2,\"ui\":1}]}");
		Application app = RuntimeEnvironment.getApplication();
		FunBookConfig.setLanguages(app, new HashSet<String>(Arrays.asList("ENGLISH")));
		Intent open = new Intent(app, ActivityContentForCategory.class).putExtra("CATEGORY", "Funny SMS")
				.putExtra("CONTENT_TYPE", "sms")
				.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", "Funny SMS");
		Activity screen = Robolectric.buildActivity(ActivityContentForCategory.class, open).setup().get();
		TextView text = screen.findViewById(R.id.contentText);
		// The content arrives from a background call, so the test waits until its text shows.
		TestSupport.waitFor(() -> text.getText().toString().contains("A joke worth sharing"));

		tapFacebookShare(screen);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// The first share tap, with no open session, asks to connect the account.
		assertTrue(latestAlertMessage().contains("connect to your Facebook Account"));
		// OK opens the session; in the Session stub this grants read access at once.
		clickPositive(login);
		// Signed in with read access: the next tap asks for the publish permission, the one after posts.
		tapFacebookShare(screen);
		tapFacebookShare(screen);
		// The post completes off the main thread and reports back through the main looper, so the
		// test waits for the success alert's exact text.
		TestSupport.waitFor(() -> "Succesfully posted on your facebook wall!".equals(latestAlertMessage()));
	}
}
