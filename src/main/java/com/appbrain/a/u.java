package com.appbrain.a;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Displays notification bars.
 */
public class u {
  /** Text, background and pressed colors of a notification bar. */
  private static final class Colors {
    private int text;
    private int background;
    private int pressed;
  }

  /**
   * Tag put on every bar's root layout; the duplicate check in showBar finds an existing bar
   * by comparing child tags to this value.
   */
  static final String BAR_TAG = u.class.getName();
  /** True after a bar has been hidden, until a new bar has finished animating in. */
  static boolean barHidden;
  /**
   * Weak references to every bar added, so a hidden or discarded bar's views are not held alive;
   * cleared each time the bars are hidden.
   */
  static List bars;
  /**
   * Handler on the main looper, so bars are created and added to the view tree on the UI thread
   * whatever thread calls a().
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Makes a button background with the specified default and pressed color.
   */
  private static Drawable buttonBackground(int normalColor,
      int pressedColor) {
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[] { android.R.attr.state_pressed },
        new ColorDrawable(pressedColor));
    sld.addState(new int[] {}, new ColorDrawable(normalColor));
    return sld;
  }

  /**
   * Shows the offer after a delay: 200 ms when a bar was just hidden (barHidden true), so the
   * hide animation can run first, otherwise at once. The new bar animates in only when barHidden
   * was true at the time of the call.
   */
  static void a(Activity activity, com.appbrain.e.j.i offer) {
    handler.postDelayed(
        new v(activity, offer, barHidden), barHidden ? 200 : 0);
  }

  /**
   * Shows the offer in a notification bar at the bottom of the activity,
   * using an animation if requested.
   */
  static void showBar(Activity activity, com.appbrain.e.j.i offer, boolean animate) {
    // No content frame means nowhere to attach the bar; nothing is shown.
    FrameLayout content = cmn.af.a(activity);
    if (content == null) {
      return;
    }
    // See if a notification bar has already been shown.
    boolean found = false;
    // At most one bar per content frame: if any child carries the bar tag, the new offer is
    // dropped rather than stacked.
    for (int i = 0; i < content.getChildCount(); i++) {
      Object v = content.getChildAt(i).getTag();
      if (v != null && v.equals(BAR_TAG)) {
        found = true;
        break;
      }
    }
    if (found) {
      return;
    }
    // No active notification bar, so create a new one to show.
    int colorTheme = offer.t();
    Colors colors = new Colors();
    // Themes other than 0 and 1 leave all three colors at 0, which is fully transparent.
    switch (colorTheme) {
      case 0:
        colors.text = 0xffffffff;
        colors.background = 0xcc000000;
        colors.pressed = 0xcc444444;
        break;
      case 1:
        colors.text = 0xff000000;
        colors.background = 0xccffffff;
        colors.pressed = 0xccbbbbbb;
        break;
      default:
        break;
    }
    // Bar minimum height; also the width of the square close button, so the button is 50 x 50
    // dp-scaled units.
    int height = cmn.q.b(50);
    TextView tv = new TextView(activity);
    tv.setPadding(cmn.q.b(16), cmn.q.b(4), cmn.q.b(16), cmn.q.b(4));
    tv.setText(offer.j());
    tv.setTextColor(colors.text);
    TextView closeButton = new TextView(activity);
    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
    closeButton.setTextColor(colors.text);
    cmn.a.a().a(closeButton,
        buttonBackground(Color.TRANSPARENT, colors.pressed));
    closeButton.setGravity(Gravity.CENTER);
    closeButton.setText("\u00d7");
    // The close button hides every bar with opened == false.
    closeButton.setOnClickListener(new w());

    LinearLayout ll = new LinearLayout(activity);
    ll.setTag(BAR_TAG);
    ll.setOrientation(LinearLayout.HORIZONTAL);
    cmn.a.a().a(ll,
        buttonBackground(colors.background, colors.pressed));
    ll.setBaselineAligned(false);
    ll.setGravity(Gravity.CENTER_VERTICAL);
    ll.setMinimumHeight(height);

    // Weight 1 with width 0 lets the text take all width the close button leaves.
    ll.addView(tv, new LinearLayout.LayoutParams(0,
        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    ll.addView(closeButton, new LinearLayout.LayoutParams(height,
        LinearLayout.LayoutParams.MATCH_PARENT));
    // Only offers with o() true open the offer on a tap of the bar itself.
    if (offer.o()) {
      // Make the whole bar clickable.
      ll.setOnClickListener(new x(activity, offer));
    }
    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // Bottom gravity plus the starting Y offset of one full height below makes the bar slide up
    // from the bottom edge.
    fl.gravity = Gravity.BOTTOM;
    content.addView(ll, fl);

    if (bars == null) {
      bars = new ArrayList();
    }
    bars.add(new WeakReference(ll));
    if (animate) {
      TranslateAnimation ta = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
          Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
      ta.setDuration(200);
      // The listener clears barHidden when the slide-in ends, so the next show is not delayed.
      ta.setAnimationListener(new y());
      ll.startAnimation(ta);
    }
  }

  /**
   * Hides all notification bars that are still shown.
   */
  static void hideBars(boolean opened) {
    // Hides every tracked bar, in any activity, not only the one clicked.
    if (bars != null) {
      Iterator iter = bars.iterator();
      while (iter.hasNext()) {
        View v = (View) ((WeakReference) iter.next()).get();
        if (v == null) {
          continue;
        }
        // A running slide-in is cancelled first so it does not fight the slide-out.
        if (v.getAnimation() != null) {
          v.getAnimation().cancel();
        }
        if (v.getParent() != null) {
          // The slide-out runs only on a visible bar; the view is removed right after starting it
          // in any case.
          if (v.isShown()) {
            TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            ta.setDuration(200);
            v.startAnimation(ta);
          }
          ((ViewGroup) v.getParent()).removeView(v);
        }
      }
      bars.clear();
    }
    // Set after hiding so a show requested right after waits 200 ms and animates in.
    barHidden = true;
    t.a(opened);
  }
}
