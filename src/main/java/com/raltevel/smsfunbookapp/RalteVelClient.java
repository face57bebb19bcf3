/*
 * Runs one POST to the jokes API on a background thread and hands the result to a listener on the
 * main thread. doInBackground sends the first URLWithParams through serverUrl and connectOkHttp.
 * onPostExecute passes the returned text through Base64.decode, parses it as JSON, and gives its
 * code and payload to the listener. It uses -1 when no text came back and -2 when decoding or
 * parsing fails. connect is a second sender built on the Apache client.
 */
package com.raltevel.smsfunbookapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RalteVelClient extends AsyncTask<URLWithParams, Void, String> {
	public static final String IP = "https://jokes.example/api_v4/";
	public static final String API_GET_CONTENT_FOR_CATEGORY = "getContentForCategory";
	public static final String API_GET_CONTENT_FOR_USER = "getContentForUser";
	public static final String API_SET_VIEWS = "setViews";
	public static final String API_SET_LIKES = "setLikes";
	public static final String API_SET_DISLIKES = "setDislikes";
	public static final String API_SET_STATS = "setStats";
	public static final String API_SET_RATING = "setRating";
	public static final String API_SUBMIT_CONTENT = "submitContent";
	public static final String API_AUTHENTICATE = "authenticate";
	public static final String API_GET_USER_INFO = "getUserInfo";
	public static final String API_REVIEW_CONTENT = "reviewContent";
	public static final String API_GET_TOP_USERS = "getTopUsers";
	public static final String API_SIGNUP = "signup";
	
	/**
	 * connect casts this listener to Context, so a listener used with connect must be a Context
	 * such as an activity.
	 */
	private RalteVelClientListener<String> callback = null;
	
	public RalteVelClient(RalteVelClientListener<String> cb)
	{
		callback = cb;
	}
	
	@Override
	protected String doInBackground(URLWithParams... urls) 
	{
		// Only the first argument is used. Calling execute with no argument throws
		// ArrayIndexOutOfBoundsException.
		return connectOkHttp(serverUrl(urls[0].url), urls[0].nameValuePairs);
	}
	
	/**
	 * With the system property funbook.server set (e.g. http://127.0.0.1:8080), the scheme and host
	 * of the API URL are replaced by it; unset, the URL stays as written.
	 */
	static String serverUrl(String url)
	{
		String server = System.getProperty("funbook.server");
		if(server == null)
			return url;
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
	
	public String connectOkHttp(String url, List<NameValuePair> nameValuePairs)
	{
		// An empty list sends an empty form. Pairs whose value is null are left out rather than
		// sent empty.
		RequestBody formBody = new FormEncodingBuilder().build();
		if(nameValuePairs.size() > 0)
		{
			FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
			Iterator<NameValuePair> itr = nameValuePairs.iterator();
			while(itr.hasNext()) 
			{
				NameValuePair nvp = itr.next();
				if(nvp.getValue() != null)
					formEncodingBuilder.add(nvp.getName(), nvp.getValue());
			}
			formBody = formEncodingBuilder.build();
		}
		Request request = new Request.Builder()
        .url(url)
        .post(formBody)
        .addHeader("Content-Type", "application/x-www-form-urlencoded")
        .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
        .addHeader("User-Agent", FunBookUtils.getSytemUserAgent())
        .build();
		OkHttpClient client = new OkHttpClient();
		// The body is returned whatever the HTTP status, and decoding decides whether it succeeds.
		// Only an IOException gives null, which the listener sees as code -1.
		try {
			Response response = client.newCall(request).execute();
			return(response.body().string());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns only the first line of a 200 response body. No network, a final status other than
	 * 200, or any exception gives null. Connection and read timeouts are 10 seconds each.
	 */
	public String connect(String url, List<NameValuePair> nameValuePairs)
	{
		ConnectivityManager cm = (ConnectivityManager) ((Context) callback).getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	    	
	    	try{
		        HttpParams httpParameters = new BasicHttpParams();
	            int timeoutConnection = 10000;
	            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	            int timeoutSocket = 10000;
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        HttpClient httpclient = new DefaultHttpClient(httpParameters);
		        HttpPost httppost = new HttpPost(url);
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		        httppost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		        httppost.setHeader ("User-Agent", FunBookUtils.getSytemUserAgent());
		        
		        // retry up to three times while the server answers with a request timeout
		        int maxTries = 3;
		        int errorCode;
		        HttpResponse response;
		        do{
		        	response = httpclient.execute(httppost);
		            StatusLine statusLine = response.getStatusLine();
		            errorCode = statusLine.getStatusCode();
		        }while(--maxTries > 0 && errorCode == 408);
		        
		        if(errorCode == 200)
		        {
		            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		            String line = reader.readLine();
		            reader.close();
		            httpclient.getConnectionManager().shutdown();
		            return(line);
		        }else if(errorCode == 408)
		        {
		        	return null;
		        }else
		        {
		        	return null;
		        }
		    }catch(Exception e)
		    {
		        e.printStackTrace();
		    }
	    }else
	    {
	    	return null;
	    }
	    return null;
	}
	
	@Override
    protected void onPostExecute(String result) 
	{
	    super.onPostExecute(result);
	    // Null covers both a failed request and a missing connection, so the message always points
	    // at connectivity.
	    if(result == null)
		{
	    	callback.processResponse(-1, "Please make sure that you are connected to the internet.");
		}else{
			try
			{
				JSONObject jsonResp = new JSONObject(new String(Base64.decode(result)));
				int code = jsonResp.getInt("code");
				String payload = jsonResp.getString("payload");
				callback.processResponse(code, payload);
			} catch (Exception e) 
			{
				e.printStackTrace();
				callback.processResponse(-2, "Oops!! An unknown error occurred. Try later.");
			}
		}
	}
}
