/*
 * Reads and writes user settings in one private SharedPreferences file, named by PREFS_FILE, which
 * every method here opens with mode 0. Keys for stored values are exposed as constants, though the
 * language list uses its own literal key. Languages are stored as a JSON array string:
 * setLanguages serializes the set and getLanguages parses it back, so the two must agree on that
 * key and format. Writes use commit, which saves before returning.
 */
package com.raltevel.smsfunbookapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class FunBookConfig {
	public static final String PREFS_FILE = "RalteVelPrefsFile";

	public static final String SIZE_OF_SMS= "sizeOfSms";
	public static final String DEFAULT_READ_CONTENT_VALUE= "defaultReadContentValue";
	public static final String DEFAULT_SORT_BY_VALUE= "defaultSortByValue";
	public static final String ENGLISH_CONTENT_ONLY_KEY= "englishContentOnly";
	public static final String DISPLAY_FULL_SCREEN_KEY= "displayFullScreen";
	public static final String DISPLAY_ADULT_CONTENT_KEY= "displayAdultContent";
	public static final String ENABLE_SCREEN_ROTATION_KEY= "enableScreenRotation";
	
	public static final String AUTH_EMAIL= "authEmail";
	public static final String AUTH_PASSWORD ="authPassword";
	public static final String AUTH_USER_ID ="authUserId";
	public static final String MY_COLLECTION_LINK= "myCollectionLink";
	public static final String IS_AUTHENTICATED = "isAuthenticated";	
	public static final String USER_NAME= "userName";
	public static final String USER_GENDER= "userGender";
	public static final String USER_PLACE= "userPlace";
	public static final String USER_POINTS= "userPoints";
	public static final String USER_RANK= "userRank";
	public static final String USER_LIKES_COUNT= "userLikesCount";
	public static final String USER_DISLIKES_COUNT= "userDislikesCount";
	public static final String USER_SHARES_COUNT= "userSharesCount";
	public static final String USER_AVG_RATING= "userAvgRating";
	public static final String USER_REVIEWS_COUNT= "userReviewsCount";
	public static final String USER_UPLOADS_COUNT= "userUploadsCount";
	public static final String USER_BAD_UPLOADS_COUNT= "userBadUploadsCount";
	public static final String USER_UNREVIEWED_UPLOADS_COUNT= "userUnreviewedUploadsCount";

		
	
	/**
	 * Element order in the stored array follows HashSet iteration, so it is arbitrary; an empty
	 * set stores "[]", which reads back as an empty set.
	 */
	public static void setLanguages(Context ctx, HashSet<String> languages) {
		JSONArray array = new JSONArray();
		for (String lang: languages) {
			array.put(lang);
		}

		SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("USER_LANGUAGES", array.toString());
		// commit writes synchronously, and its boolean result is ignored, so a failed write goes
		// unreported.
		editor.commit();

	}

	public static HashSet<String> getLanguages(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE, 0);
		// With nothing stored, the "[]" default parses to an empty set rather than to any preset
		// languages.
		String jsonString = settings.getString("USER_LANGUAGES", "[]");

		HashSet<String> languages = new HashSet<String>();
		try {
			if (jsonString != null) {
				JSONArray array = new JSONArray(jsonString);
				for (int i=0; i<array.length(); i++) {
					String lang = (String) array.get(i);
					languages.add(lang);
				}
			}
		} catch (JSONException e) {
			// The stored value could not be parsed; reset it to ENGLISH and HINGLISH.
			SharedPreferences.Editor editor = settings.edit();
			// The reset only affects later reads; this call still returns whatever elements were
			// added before parsing failed, often none.
			editor.putString("USER_LANGUAGES", "[\"ENGLISH\", \"HINGLISH\"]");
			editor.commit();
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * value is unboxed for putBoolean, so passing null throws NullPointerException.
	 */
	public static void setDisplayAdultContent(Context ctx, Boolean value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DISPLAY_ADULT_CONTENT_KEY, value);
		editor.commit();		
	}

	public static Boolean getDisplayAdultContent(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE, 0);
		// Defaults to false when the user has never set this option.
		Boolean displayAdultContent = settings.getBoolean(DISPLAY_ADULT_CONTENT_KEY, false);
		return displayAdultContent; 
	}
}
