// Stand-in for the GreenDroid UI library (not served by any registry): an activity with an action bar above its layout.
package greendroid.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity implements ActionBarActivity {

	private LinearLayout actionBar;
	private TextView titleView;
	private int itemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets no content, so screens may still request window features after this.
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(GD_ACTION_BAR_TITLE);
		if (title != null) {
			setTitle(title);
		}
	}

	/** Shows the action bar with the given layout below it. */
	public void setActionBarContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(actionBarView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout content = new FrameLayout(this);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		getLayoutInflater().inflate(layoutResID, content);
		setContentView(root);
	}

	public void addActionBarItem(ActionBarItem.Type type) {
		addActionBarItem(type, android.view.View.NO_ID);
	}

	/** Adds a button showing the type's word; a tap calls onHandleActionBarItemClick with its position. */
	public void addActionBarItem(ActionBarItem.Type type, int itemId) {
		Button button = new Button(this);
		// A text label here; GreenDroid action bar items show the type's icon.
		button.setText(type.name());
		final ActionBarItem item = new ActionBarItem(itemId, button);
		final int position = itemCount++;
		button.setOnClickListener(v -> onHandleActionBarItemClick(item, position));
		actionBarView().addView(button);
	}

	/** Answers whether the tap was handled. */
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private LinearLayout actionBarView() {
		if (actionBar == null) {
			actionBar = new LinearLayout(this);
			actionBar.setGravity(Gravity.CENTER_VERTICAL);
			Button home = new Button(this);
			home.setText("Home");
			home.setOnClickListener(v -> goHome());
			actionBar.addView(home);
			titleView = new TextView(this);
			titleView.setText(getTitle());
			actionBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		return actionBar;
	}

	/** Other screens return to the home screen; the home screen starts the main application intent. */
	private void goHome() {
		GDApplication application = (GDApplication) getApplication();
		Class<?> home = application.getHomeActivityClass();
		if (getClass().equals(home)) {
			Intent main = application.getMainApplicationIntent();
			if (main != null) {
				startActivity(main);
			}
		} else if (home != null) {
			Intent intent = new Intent(this, home);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
