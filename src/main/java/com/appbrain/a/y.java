/*
 * Slide-in listener that clears u.barHidden when the animation ends, so the next u.a call shows
 * its bar without delay or animation.
 */
package com.appbrain.a;

import android.view.animation.Animation;

final class y implements Animation.AnimationListener {
  @Override
  public final void onAnimationEnd(Animation anim) {
    u.barHidden = false;
  }

  @Override
  public final void onAnimationRepeat(Animation anim) {
  }

  @Override
  public final void onAnimationStart(Animation anim) {
  }
}
