package com.appbrain.a;

import android.app.Activity;
import android.view.View;

final class x implements View.OnClickListener {
  final Activity a;
  final com.appbrain.e.j.i b;

  x(Activity activity, com.appbrain.e.j.i offer) {
    this.a = activity;
    this.b = offer;
  }

  @Override
  public final void onClick(View v) {
    // Bars are hidden before the offer is opened.
    u.access$2800(true);
    z.a(a, b);
  }
}
