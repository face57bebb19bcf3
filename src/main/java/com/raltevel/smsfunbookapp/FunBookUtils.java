/*
 * Static helpers for the app: Java serialization to and from byte arrays, a network check, boolean
 * and int settings, email format checks, a one-button alert, and storage of a server user-info
 * payload. The settings methods and saveUserInfo all use the same private preferences file, so a
 * value written by one can be read by the others. The language helpers read the enabled-language
 * set from FunBookConfig, write it back after a change, and turn it into numeric codes through
 * LanguageUtils.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FunBookUtils { 
	
	public static final int LEGACY_SUPPORT_JOKE_OFFSET = 36983;
	
	/**
	 * Uses standard Java serialization. Any IOException is logged and gives null, including the
	 * one thrown for an object that isn't Serializable, so callers must check for null.
	 */
	public static byte[] serializeObject(Object object)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            ObjectOutput out = new ObjectOutputStream(bos);  
            out.writeObject(object);
            out.close();
            return bos.toByteArray();
        }
        catch(IOException ioe)
        {
            Log.e("serializeObject", "error", ioe);
            return null;
        }
    }
	
	/**
	 * Reverses serializeObject. Null means the bytes couldn't be read or named a class that can't
	 * be loaded; otherwise the caller casts the result to the expected type.
	 */
	public static Object deserializeObject(byte[] b)
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object object = in.readObject();
            in.close();
            return object;
        }
        catch(ClassNotFoundException cnfe)
        {
            Log.e("deserializeObject", "class not found error", cnfe);
            return null;
        }
        catch(IOException ioe)
        {
            Log.e("deserializeObject", "io error", ioe);
            return null;
        }
    }
	
	public static boolean isOnline(Context ctx) 
	{
	    ConnectivityManager cm =
	        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no active network the info is null, which gives false.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Mode 0 is the private mode. commit writes synchronously, and its success result is ignored.
	 */
	public static void setBooleanInSharedPreferences(Context ctx, String key, boolean value)
	{
		SharedPreferences settings = ctx.getSharedPreferences("RalteVelPrefsFile", 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean(key, value);
    	editor.commit();
	}
	
	public static boolean getBooleanFromSharedPreferences(Context ctx, String key, boolean defaultValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences("RalteVelPrefsFile", 0);
		// Returns defaultValue when the key was never stored. A key stored with another type makes
		// getBoolean throw ClassCastException.
		return settings.getBoolean(key, defaultValue);
	}
	
	public static void setIntInSharedPreferences(Context ctx, String key, int value)
	{
		SharedPreferences settings = ctx.getSharedPreferences("RalteVelPrefsFile", 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(key, value);
    	editor.commit();
	}
	
	public static int getIntFromSharedPreferences(Context ctx, String key, int defaultValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences("RalteVelPrefsFile", 0);
		return settings.getInt(key, defaultValue);
	}
	
	public static boolean isValidEmail(String email)
	{
		final Pattern EMAIL_ADDRESS_PATTERN = 
		        Pattern.compile(
		                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
		                "\\@" +
		                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
		                "(" +
		                "\\." +
		                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
		                ")+"
		        );
		if(EMAIL_ADDRESS_PATTERN.matcher(email).matches())
		{
			return true;
		}
		return false;
	}
	
	public static void showAlertWithOkButton(Context context, String alertTitle, String alertMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(alertTitle);
		builder.setMessage(alertMessage)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * All fields are read before the editor opens. A missing or mistyped field raises
	 * JSONException, which is printed and leaves every stored value unchanged. Counts are stored
	 * under "user"-prefixed keys, so uploadsCount becomes userUploadsCount. ratingSum and
	 * ratingCount are not stored; only their average is.
	 */
	public static void saveUserInfo(Context ctx, String payload)
	{
		JSONObject tempObj;
		try {
			tempObj = new JSONObject(payload);
			if(tempObj != null)
			{
				String myCollectionLink = tempObj.getString("myCollectionLink");
				String userName = tempObj.getString("userName");
				String userPlace = tempObj.getString("userPlace");
				String userGender = tempObj.getString("userGender");
				int uploadsCount = tempObj.getInt("uploadsCount");
				int badUploadsCount = tempObj.getInt("badUploadsCount");
				int unreviewedCount = tempObj.getInt("unreviewedCount");
				int sharesCount = tempObj.getInt("sharesCount");
				int likesCount = tempObj.getInt("likesCount");
				int dislikesCount = tempObj.getInt("dislikesCount");
				int ratingSum = tempObj.getInt("ratingSum");
				int reviewsCount = tempObj.getInt("reviewsCount");
				int points = tempObj.getInt("points");
				int rank = tempObj.getInt("rank");
				int ratingCount = tempObj.getInt("ratingCount");
				// The average stays 0 when ratingCount is zero or negative, and is capped at 10.
				// For example, a sum of 27 over 3 ratings stores 9.0, while 35 over 3 gives 11.67
				// and stores 10.
				float avgRating = 0.0f;
				if(ratingCount > 0)
				{
					avgRating = ((float)ratingSum/ratingCount);
				}
				if(avgRating > 10)
				{
					avgRating = 10;
				}
				
				SharedPreferences settings = ctx.getSharedPreferences("RalteVelPrefsFile", 0);
	        	SharedPreferences.Editor editor = settings.edit();
	        	editor.putString("myCollectionLink", myCollectionLink);
	        	editor.putString("userName", userName);
	        	editor.putString("userPlace", userPlace);
	        	editor.putString("userGender", userGender);
	        	editor.putInt("userUploadsCount", uploadsCount);
	        	editor.putInt("userBadUploadsCount", badUploadsCount);
	        	editor.putInt("userUnreviewedUploadsCount", unreviewedCount);
	        	editor.putInt("userSharesCount", sharesCount);
	        	editor.putInt("userLikesCount", likesCount);
	        	editor.putInt("userDislikesCount", dislikesCount);
	        	editor.putFloat("userAvgRating", avgRating);
	        	editor.putInt("userReviewsCount", reviewsCount);
	        	editor.putInt("userPoints", points);
	        	editor.putInt("userRank", rank);
	        	editor.commit();
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adding a language already in the set leaves it unchanged, but the set is still written back
	 * through FunBookConfig.
	 */
	public static void addLanguage(Context ctx, String langugae)
	{
		HashSet<String> languages = FunBookConfig.getLanguages(ctx);
		languages.add(langugae);
		FunBookConfig.setLanguages(ctx, languages);
	}
	
	public static void removeLanguage(Context ctx, String langugae)
	{
		HashSet<String> languages = FunBookConfig.getLanguages(ctx);
		languages.remove(langugae);
		FunBookConfig.setLanguages(ctx, languages);
	}
	
	/**
	 * Joins the codes in parentheses. For example, {ENGLISH, HINDI} gives "(2,3)" or "(3,2)",
	 * since HashSet order isn't fixed. An empty set returns null, not "()", and an unknown name
	 * adds 0.
	 */
	public static String getLanguagesForUrlParams(Context ctx)
	{
		HashSet<String> langs = FunBookConfig.getLanguages(ctx);
		String languages = null;
		for(String lang : langs)
		{
			lang = Integer.toString(LanguageUtils.getLanguageFromString(lang));
			if(languages == null)
			{
				languages = lang;
			}else
			{
				languages+=","+lang;
			}
		}
		if(languages != null)
		{
			languages = "("+languages+")";
		}
		return languages;
	}
	
	public static Boolean checkIfOnlyEnglishLanguageIsEnabled(Context ctx)
	{
		HashSet<String> langs = FunBookConfig.getLanguages(ctx);
		// The test is case-sensitive, so a lone "english" gives false even though
		// getLanguageFromString accepts it.
		if(langs.size() == 1 && langs.contains("ENGLISH"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Falls back to a fixed desktop-browser string when http.agent is unset. RalteVelClient sends
	 * the result as its User-Agent header.
	 */
	public static String getSytemUserAgent()
	{
		String httpAgent = System.getProperty("http.agent");
		if(httpAgent == null){
			httpAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 Safari/537.36";
		}
		return httpAgent;
	}
}
