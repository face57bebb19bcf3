/*
 * Click listener for the close button; it hides every bar, with false as the opened flag.
 */
package com.appbrain.a;

import android.view.View;

final class w implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    u.hideBars(false);
  }
}
