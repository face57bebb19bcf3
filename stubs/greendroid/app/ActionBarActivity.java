// Stand-in for the GreenDroid UI library (not served by any registry): the action bar title extra.
package greendroid.app;

public interface ActionBarActivity {

	/** Intent extra holding the title a screen shows in its action bar. */
	String GD_ACTION_BAR_TITLE = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE";
}
