/*
 * Handles single taps while the help overlay is in state 1. A tap in the middle 80% of the screen
 * confirms the names and moves to state 2. Any other tap fades the help view out over 500 ms,
 * returns to state 0, and schedules HideViewRunnable to hide it.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

class NameInputGestureListener extends GestureDetector.SimpleOnGestureListener {
  final KMNameInputActivity activity;
  
  NameInputGestureListener(KMNameInputActivity a) {
    activity = a;
  }
  
  public boolean onSingleTapUp(MotionEvent evt) {
    float x = evt.getX();
    float y = evt.getY();
    if (activity.helpState == 1) {
      // A tap inside the central area confirms, a tap near the border closes the help view
      if ((x >= activity.screenWidth * 0.1F) && (x <= activity.screenWidth * 0.9F) && (y >= activity.screenHeight * 0.1F) && (y <= activity.screenHeight * 0.9F)) {
        activity.confirmNames();
        activity.helpState = 2;
      } else {
        activity.fadeWebView(activity.helpWebView, 1.0F, 0.0F, 500);
        activity.helpState = 0;
        // The 500 ms delay matches the fade length, so the view is moved and hidden only after it
        // has faded out.
        new Handler().postDelayed(new HideViewRunnable(this), 500L);
      }
    }
    return super.onSingleTapUp(evt);
  }
}
