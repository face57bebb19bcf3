package com.appbrain.a;

import android.app.Activity;

final class v implements Runnable {
  final Activity a;
  final com.appbrain.e.j.i b;
  final boolean c;

  v(Activity activity, com.appbrain.e.j.i offer, boolean animate) {
    this.a = activity;
    this.b = offer;
    this.c = animate;
  }

  @Override
  public final void run() {
    // A finishing activity gets no bar, since the delayed post may run after the activity has
    // started closing.
    if (!a.isFinishing()) {
      u.access$2700(a, b, c);
    }
  }
}
