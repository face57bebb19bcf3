package com.appbrain.d;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cmn.p;

final class i implements p {
  final h drawable;

  i(h drawable) {
    this.drawable = drawable;
  }

  @Override
  public final void a(Object arg) {
    Bitmap bmp = (Bitmap) arg;
    // Levels 9 to 11 show the loaded bitmap; level becomes 10 so the override in onLevelChange keeps
    // the image showing.
    drawable.addLevel(9, 11,
        new BitmapDrawable(drawable.context.getResources(), bmp));
    drawable.level = 10;
    drawable.setLevel(drawable.level);
    // The callback is optional and runs only after the image level is active.
    if (drawable.onLoaded != null) {
      drawable.onLoaded.run();
    }
  }
}
