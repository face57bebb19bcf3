/*
 * Maps content-type words to the integer codes below, ignoring case; "sms" gives 1, "joke" gives
 * 2, and any other word gives 0.
 */
package com.raltevel.smsfunbookapp;

public class ContentTypeUtils {
	
	public final static int CONTENT_TYPE_SMS = 1;
	public final static int CONTENT_TYPE_JOKE = 2;
	public final static int CONTENT_TYPE_GALLERY = 3;
	
	public static int getContentTypeFromString(String contentType) {
		if (contentType.equalsIgnoreCase("sms")) {
			return CONTENT_TYPE_SMS;
		}
		else if (contentType.equalsIgnoreCase("joke")) {
			return CONTENT_TYPE_JOKE;
		}
		else {
			// default value
			return 0;
		}
	}

}
