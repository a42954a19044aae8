package jp.pelvinor.ssn.kama.page;

class HideViewRunnable implements Runnable {
  final NameInputGestureListener listener;
  
  HideViewRunnable(NameInputGestureListener l) {
    listener = l;
  }
  
  public void run() {
    // Moves the help view off-screen to the right, then hides it (8 is View.GONE).
    listener.activity.layoutWebView(listener.activity.helpWebView, listener.activity.screenWidth, 0);
    listener.activity.helpWebView.setVisibility(8);
  }
}
