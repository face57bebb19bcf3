// Stand-in for the social sign-in SDK's graph request (SDK not served by any registry here): no network; a request succeeds when its session is open and, for a POST, holds "publish_actions".
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	final Session session;
	final String graphPath;
	final Bundle parameters;
	final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Runs the request on the calling thread. */
	Response executeAndWait() {
		FacebookRequestError error = null;
		if (session == null || !session.isOpened()) {
			error = new FacebookRequestError("The session is not open.");
		} else if (httpMethod == HttpMethod.POST && !session.getPermissions().contains("publish_actions")) {
			error = new FacebookRequestError("The user has not granted publish_actions.");
		}
		return new Response(error);
	}
}
