/*
 * Builds one server request per action. Each static method fills a new URLWithParams with an
 * endpoint URL and its parameters as string name/value pairs. It then gives that URLWithParams to
 * a fresh RalteVelClient, created with the caller's listener, and calls execute. None of the
 * methods returns a value, so callers get the outcome only through the listener handed to the
 * client. Numbers are sent as decimal strings, and email addresses are lower-cased before sending.
 */
package com.raltevel.smsfunbookapp;

import org.apache.http.message.BasicNameValuePair;

public class ApiFuncs {
	
	/**
	 * Sends both values as strings; id 12 with rating 8 becomes "12" and "8".
	 */
	public static void __api_set_rating(RalteVelClientListener<String> clientListener,int id,int rating) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		urlWithParams.url = "http://service.example/api_v4/setRating";
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(id)));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("rating",Integer.toString(rating)));
		
		// A new client is made for each call, so requests share no client.
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);
	}	
	
	/**
	 * Only the id is sent, and the endpoint says what to change; setDislikes and setViews below
	 * have the same shape.
	 */
	public static void __api_set_likes(RalteVelClientListener<String> clientListener,int id) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		urlWithParams.url = "http://service.example/api_v4/setLikes";
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(id)));
		
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);
	}
	
	public static void __api_set_dislikes(RalteVelClientListener<String> clientListener,int id) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		urlWithParams.url = "http://service.example/api_v4/setDislikes";
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(id)));
		
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);		 
	}
	
	public static void __api_set_views(RalteVelClientListener<String> clientListener,int id) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		urlWithParams.url = "http://service.example/api_v4/setViews";
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(id)));
		
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);			 
	}
	
	/**
	 * Called from ActivityUserSummary.onCreate, whose listener reads reply keys such as userName,
	 * ratingSum and rank.
	 */
	public static void __api_get_user_info(RalteVelClientListener<String> clientListener,int userId) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		urlWithParams.url = "http://service.example/api_v4/getUserInfo";
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("userId",Integer.toString(userId)));
		
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);			 
	}
	
	public static void __api_authenticate(RalteVelClientListener<String> clientListener,String email,String password) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		// This method and signup use an https URL, while the other endpoints use http.
		urlWithParams.url = "https://service.example/api_v4/authenticate";
		// toLowerCase uses the default locale; a null email throws NullPointerException here,
		// before any client is created.
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("email",email.toLowerCase()));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("password",password));
		
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);			 
	}
	
	/**
	 * Sends all six fields; age and gender go as decimal strings, and the email is lower-cased as
	 * in __api_authenticate.
	 */
	public static void __api_signup(RalteVelClientListener<String> clientListener,String name,String place,String email,String password,int age,int gender) {
		
		URLWithParams urlWithParams = new URLWithParams();
		
		urlWithParams.url = "https://service.example/api_v4/signup";
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("name",name));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("place",place));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("email",email.toLowerCase()));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("password",password));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("age",Integer.toString(age)));
		urlWithParams.nameValuePairs.add(new BasicNameValuePair("gender",Integer.toString(gender)));
		
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);			 
	}	
	
	/**
	 * No parameters are added, so the request carries only the URL.
	 */
	public static void __api_get_top_users(RalteVelClientListener<String> clientListener) {
		
		URLWithParams urlWithParams = new URLWithParams();		
		urlWithParams.url = "http://service.example/api_v4/getTopUsers";
	
		RalteVelClient client = new RalteVelClient(clientListener);
		client.execute(urlWithParams);			 
	}	
	
}
