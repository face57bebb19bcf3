// Stand-in for the social sign-in SDK's request response (SDK not served by any registry here).
package com.facebook;

public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	/** The error the request ended in, or null when it succeeded. */
	public FacebookRequestError getError() {
		return error;
	}
}
