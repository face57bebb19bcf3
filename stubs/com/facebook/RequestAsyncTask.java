// Stand-in for the social sign-in SDK's request task (SDK not served by any registry here): runs the request on a background thread and completes on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public RequestAsyncTask execute() {
		final Handler main = new Handler(Looper.getMainLooper());
		// A new plain thread per call, unlike the SDK, which runs an AsyncTask.
		new Thread(new Runnable() {
			public void run() {
				final Response response = request.executeAndWait();
				main.post(new Runnable() {
					public void run() {
						if (request.callback != null) {
							request.callback.onCompleted(response);
						}
					}
				});
			}
		}).start();
		return this;
	}
}
