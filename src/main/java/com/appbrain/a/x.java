/*
 * Click listener for the whole bar; it hides every bar with the opened flag set to true, then
 * passes the activity and offer to z.a.
 */
package com.appbrain.a;

import android.app.Activity;
import android.view.View;

final class x implements View.OnClickListener {
  final Activity activity;
  final com.appbrain.e.j.i offer;

  x(Activity activity, com.appbrain.e.j.i offer) {
    this.activity = activity;
    this.offer = offer;
  }

  @Override
  public final void onClick(View v) {
    u.hideBars(true);
    z.a(activity, offer);
  }
}
