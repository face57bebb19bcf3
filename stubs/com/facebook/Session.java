// Stand-in for the social sign-in SDK's session (SDK not served by any registry here): a plain sign-in with no network; opening grants read access at once, a publish request grants what it asks, and the token (its permissions) is kept in the app's preferences until closeAndClearTokenInformation.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static final String PREFS = "com.facebook.Session.token";
	private static final String KEY_PERMISSIONS = "permissions";
	private static Session activeSession;

	private final SharedPreferences prefs;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state;

	public Session(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String saved = prefs.getString(KEY_PERMISSIONS, null);
		if (saved == null) {
			state = SessionState.CREATED;
		} else {
			if (saved.length() > 0) {
				permissions.addAll(Arrays.asList(saved.split(",")));
			}
			state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens at once and ignores allowLoginUI, unlike the SDK, which without a cached token opens
	 * only when allowLoginUI is true, through its login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public synchronized SessionState getState() {
		return state;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	public synchronized boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public synchronized List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public void openForRead(OpenRequest request) {
		synchronized (this) {
			if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
				throw new UnsupportedOperationException("Cannot open a session in state " + state);
			}
			// Jumps straight to OPENED, unlike the SDK, which passes through OPENING and a login
			// activity first.
			state = SessionState.OPENED;
			saveToken();
		}
		notifyCallbacks(request.callback);
	}

	/**
	 * Grants every asked permission at once, unlike the SDK, which asks the user through its login
	 * screen.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		synchronized (this) {
			if (!state.isOpened()) {
				throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
			}
			for (String permission : request.permissions) {
				if (!permissions.contains(permission)) {
					permissions.add(permission);
				}
			}
			state = SessionState.OPENED_TOKEN_UPDATED;
			saveToken();
		}
		notifyCallbacks(null);
	}

	public void closeAndClearTokenInformation() {
		synchronized (this) {
			permissions.clear();
			state = SessionState.CLOSED;
			prefs.edit().remove(KEY_PERMISSIONS).commit();
		}
		notifyCallbacks(null);
	}

	/** No login screen is started by this stand-in, so no result is ever pending. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void saveToken() {
		prefs.edit().putString(KEY_PERMISSIONS, TextUtils.join(",", permissions)).commit();
	}

	private void notifyCallbacks(StatusCallback extra) {
		List<StatusCallback> all;
		synchronized (callbacks) {
			all = new ArrayList<StatusCallback>(callbacks);
		}
		if (extra != null && !all.contains(extra)) {
			all.add(extra);
		}
		SessionState current = getState();
		for (StatusCallback callback : all) {
			callback.call(this, current, null);
		}
	}
}
