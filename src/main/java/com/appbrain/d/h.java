package com.appbrain.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;

import cmn.aa;

/**
 * Drawable that displays an image loaded from a URL. Before the image is
 * loaded, the drawable does not display anything. The image is fetched in the
 * background, so this is non-blocking, and you can create the drawable in the
 * UI thread.
 */
public final class h extends LevelListDrawable {
  Context context;
  private int d;
  /** Run once the image has been loaded. */
  Runnable onLoaded;
  /** The level that the drawable keeps showing. */
  int level;

  /**
   * Creates a drawable that loads a given url. The context is used for
   * the resources of the loaded image.
   */
  public h(Context context, String url) {
    this.context = context;
    d = 0;
    // Levels 0 to 2 show transparency until the image arrives.
    addLevel(0, 2, new ColorDrawable(Color.TRANSPARENT));
    level = 1;
    setLevel(level);
    aa.a(null, url, new i(this));
  }

  @Override
  protected boolean onLevelChange(int newLevel) {
    // Outside level changes are overridden: the drawable always snaps back to its kept level.
    if (newLevel != level) {
      setLevel(level);
    }
    return super.onLevelChange(level);
  }
}
