package jp.pelvinor.ssn.kama.page;

import android.view.View;

class HideViewRunnable implements Runnable {
  final NameInputGestureListener listener;
  
  HideViewRunnable(NameInputGestureListener l) {
    listener = l;
  }
  
  public void run() {
    // Moves the help view off-screen to the right, then hides it.
    listener.activity.layoutWebView(listener.activity.helpWebView, listener.activity.screenWidth, 0);
    listener.activity.helpWebView.setVisibility(View.GONE);
  }
}
