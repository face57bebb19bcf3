/*
 * Checks that the drawables and layouts the screens reference really resolve: a category row's
 * picture, the favourite button's two backgrounds, and whether the remaining screens can start.
 * Drawables are identified by the resource id Robolectric records when it loads them, so the
 * assertions compare ids, not pixels.
 */
package com.raltevel.smsfunbookapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import funbook.server.FunBookServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Both tests start a server, and tearDown stops it.
	 */
	private FunBookServer server;

	@After
	public void tearDown() {
		TestSupport.stopServing(server);
	}

	/**
	 * Robolectric's drawable shadow keeps the resource id the drawable was created from.
	 */
	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Depth-first search for the first ImageView. The loop condition tests for ViewGroup on every
	 * pass, so a leaf that is not an image simply yields null.
	 */
	private static ImageView firstImage(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Pops the next intent the screen started, so a second call returns the intent after it, or
	 * null.
	 */
	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void categoryRowShowsPictureAndFavouriteButtonTogglesBackground() throws Exception {
		ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		dashboard.findViewById(R.id.btn_jokes).performClick();
		ActivityCategoriesDisplay categories = Robolectric.buildActivity(ActivityCategoriesDisplay.class, next(dashboard)).setup().get();
		ListView list = (ListView) categories.findViewById(android.R.id.list);
		// The first joke row (Veg Jokes) names the picture sms_funny.
		ImageView picture = firstImage(list.getChildAt(0));
		assertNotNull(picture);
		assertEquals(R.drawable.sms_funny, resId(picture.getDrawable()));

		shadowOf(list).performItemClick(0);
		Intent intent = next(categories);
		String cat = CategoryUtils.getCategoryIdFromString(intent.getStringExtra("CATEGORY"));
		// Serves one item in the tapped category, so the content screen has something to show and
		// its favourite button can be toggled.
		server = TestSupport.serve("{\"content\":[{\"i\":7,\"c\":\"A veg joke\",\"cat\":" + cat
				+ ",\"ct\":\"joke\",\"lang\":1,\"ui\":1}]}");
		ActivityContentForCategory content = Robolectric.buildActivity(ActivityContentForCategory.class, intent).setup().get();
		TextView text = (TextView) content.findViewById(R.id.contentText);
		TestSupport.waitFor(() -> text.getText().toString().equals("A veg joke"));

		View fav = content.findViewById(R.id.contentButtonMarkFav);
		assertEquals(R.drawable.menu_btn_mark_fav, resId(fav.getBackground()));
		// Each click flips the favourite state, and the background switches between the plain and
		// the marked drawable to match.
		fav.performClick();
		assertEquals(R.drawable.menu_btn_mark_faved, resId(fav.getBackground()));
		fav.performClick();
		assertEquals(R.drawable.menu_btn_mark_fav, resId(fav.getBackground()));
	}

	@Test
	public void otherScreensInflate() throws Exception {
		// A server runs here too, so screens that contact it when they start have one to reach.
		server = TestSupport.serve(null);
		Class<?>[] screens = { ActivityContactUs.class, ActivityDisclaimer.class, ActivityLogin.class,
				ActivitySignUp.class, ActivityMyUploads.class, ActivitySettings.class, ActivitySearchCategory.class,
				ActivityUploadContent.class, ActivityFavoritesView.class, ActivityTopUsers.class,
				ActivityUserSummary.class, ActivityReviewContent.class, ActivityContentForUser.class };
		// Each screen fails to start on a missing layout, string, array, asset or a view of another type.
		for (Class<?> screen : screens) {
			Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
		}
	}
}
