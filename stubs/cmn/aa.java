// Stand-in for the ad SDK's common helpers (SDK not served by any registry here): loads a bitmap from a URL off the main thread.
package cmn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class aa {

	private aa() {
	}

	/**
	 * Fetches and decodes the image at url on a background thread and hands the bitmap to callback
	 * on the main thread. A failed fetch or an undecodable image is logged and callback is not
	 * called. The context is not needed here.
	 */
	public static void a(Context context, final String url, final p callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					main.post(new Runnable() {
						public void run() {
							callback.a(bitmap);
						}
					});
				}
			}
		}, "image " + url);
		thread.setDaemon(true);
		thread.start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("ImageLoader", url + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					Log.w("ImageLoader", url + ": not an image");
				}
				return bitmap;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("ImageLoader", url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
