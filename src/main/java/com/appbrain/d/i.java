package com.appbrain.d;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cmn.p;

final class i implements p {
  final h a;

  i(h drawable) {
    this.a = drawable;
  }

  @Override
  public final void a(Object arg) {
    Bitmap bmp = (Bitmap) arg;
    // Levels 9 to 11 show the loaded bitmap; b becomes 10 so the override in onLevelChange keeps
    // the image showing.
    a.addLevel(9, 11,
        new BitmapDrawable(a.a.getResources(), bmp));
    a.b = 10;
    a.setLevel(a.b);
    // The callback is optional and runs only after the image level is active.
    if (a.c != null) {
      a.c.run();
    }
  }
}
