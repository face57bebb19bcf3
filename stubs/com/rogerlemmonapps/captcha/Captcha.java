// Stand-in for a small captcha library (not served by any registry here): a captcha is an image and the answer it shows.
package com.rogerlemmonapps.captcha;

import android.graphics.Bitmap;

public abstract class Captcha {
	/** The picture the user reads. */
	public Bitmap image;
	/** The text the picture shows; a user's entry must equal it. */
	public String answer = "";
}
