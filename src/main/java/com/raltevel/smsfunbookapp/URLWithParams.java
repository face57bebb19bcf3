package com.raltevel.smsfunbookapp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Request for RalteVelClient: the API URL and its form pairs, which start as an empty list.
 */
public class URLWithParams 
{
	public String url;
	public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
}
