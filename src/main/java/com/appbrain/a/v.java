/*
 * Runnable that u.a posts to the main-thread handler; when it runs, it calls u.showBar with the
 * stored arguments, but only if the activity is not finishing by then.
 */
package com.appbrain.a;

import android.app.Activity;

final class v implements Runnable {
  final Activity activity;
  final com.appbrain.e.j.i offer;
  final boolean animate;

  v(Activity activity, com.appbrain.e.j.i offer, boolean animate) {
    this.activity = activity;
    this.offer = offer;
    this.animate = animate;
  }

  @Override
  public final void run() {
    if (!activity.isFinishing()) {
      u.showBar(activity, offer, animate);
    }
  }
}
