// Stand-in for the GreenDroid UI library (not served by any registry): one action of a quick action popup.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class QuickAction {

	final Drawable drawable;
	final CharSequence title;

	public QuickAction(Context ctx, Drawable drawable, int titleId) {
		this.drawable = drawable;
		this.title = ctx.getText(titleId);
	}
}
