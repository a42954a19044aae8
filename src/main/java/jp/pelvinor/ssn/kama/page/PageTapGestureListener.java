/*
 * Turns taps on the page into script calls and page turns. Each accepted tap locks input briefly
 * and passes density-scaled coordinates to the page's hit handler. Unless jumping is blocked, a
 * tap in the upper half near an edge turns the page forward or back according to pageDirection. A
 * successful turn saves progress.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Debug;
import android.view.GestureDetector;
import android.view.MotionEvent;

class PageTapGestureListener extends GestureDetector.SimpleOnGestureListener {
  final KMPageActivity activity;
  
  PageTapGestureListener(KMPageActivity a) {
    activity = a;
  }
  
  public void onLongPress(MotionEvent event) {
    super.onLongPress(event);
  }
  
  public boolean onSingleTapUp(MotionEvent evt) {
    int skipped = 0;
    float x = evt.getX();
    float y = evt.getY();
    // The script gets the coordinates divided by the display density, but the edge checks below
    // use the raw x and y.
    float webX = x / activity.deviceInfo.getDensity();
    float webY = y / activity.deviceInfo.getDensity();
    // Taps are ignored while a timed lock is active or a navigation action is pending; the 800 ms
    // lock then blocks further taps.
    if ((!activity.isTimedLock()) && (activity.navAction == 0)) {
      activity.lockInputFor(true, 800L);
      // The tap is scaled by deviceInfo.getDensity() and always sent to the page script, whether or not a
      // page turn follows.
      activity.getActiveWebView().loadUrl("javascript:Android.callbackEvalJs_hitOnclick(window.km.hitOnclick(" + webX + "," + webY + "));");
      if (!activity.isJumpBlocked()) {
        // Taps near the left or right edge of the upper half turn the page
        float rightBound = activity.webViewWidth * 0.6F;
        // Example: with webViewWidth 1000, taps from x 600 (or x 400 and below) count as edge taps
        // normally. When branchCount is non-zero, the zones narrow to x 850 and up, and x 150 and
        // below.
        if (activity.branchCount != 0) {
          rightBound = activity.webViewWidth * 0.85F;
        }
        float leftBound = activity.webViewWidth * 0.4F;
        if (activity.branchCount != 0) {
          leftBound = activity.webViewWidth * 0.15F;
        }
        int direction = 0;
        if (y <= activity.webViewHeight * 0.5F) {
          if (x >= rightBound) {
            // pageDirection picks which edge goes forward; any value other than -1 or 1 leaves
            // direction at 0.
            switch (activity.pageDirection) {
            case -1:
              direction = -1;
              break;
            case 1:
              direction = 1;
            }
          } else if (x <= leftBound) {
            switch (activity.pageDirection) {
            case -1:
              direction = 1;
              break;
            case 1:
              direction = -1;
            }
          }
        }
        
        String page = activity.getNextHistoryPage();
        // With branches present, a forward turn also needs a history page; a backward turn needs
        // only previousPage.
        if ((direction == 1) && (activity.nextPage != null) && ((activity.branchCount == 0) || (page != null))) {
          // Method tracing starts at most once, because methodTracing is set to 1 right after and
          // is not reset here.
          if ((activity.pageReady) && (activity.methodTracing == 0)) {
            Debug.startMethodTracing("kama/tracelog.txt");
            activity.methodTracing = 1;
          }
          activity.goNextPage(0);
          skipped = 1;
        } else if ((direction == -1) && (activity.previousPage != null)) {
          activity.goPrevPage(0);
          skipped = -1;
        }
        // Progress is saved only when a page actually turned.
        if (skipped != 0) {
          activity.saveProgress();
        }
      }
    }
    return super.onSingleTapUp(evt);
  }
}
