// Stand-in for the GreenDroid UI library (not served by any registry): the application that names the home screen.
package greendroid.app;

import android.app.Application;
import android.content.Intent;

public class GDApplication extends Application {

	/** The screen the action bar's home button returns to; none by default. */
	public Class<?> getHomeActivityClass() {
		return null;
	}

	/** What the home button starts on the home screen itself; nothing by default. */
	public Intent getMainApplicationIntent() {
		return null;
	}
}
