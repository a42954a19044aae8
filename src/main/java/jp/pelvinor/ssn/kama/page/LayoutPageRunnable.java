/*
 * Lays out the hidden web view one view-width to the right of the origin, then loads slot HTML
 * kind 3 into the activity.
 */
package jp.pelvinor.ssn.kama.page;

class LayoutPageRunnable implements Runnable {
  final KMPageActivity activity;
  
  LayoutPageRunnable(KMPageActivity a) {
    activity = a;
  }
  
  public void run() {
    // Example: with webViewWidth 720 and webViewHeight 1280, the view spans x 720 to 1440 and y 0
    // to 1280.
    activity.getHiddenWebView().layout(activity.webViewWidth, 0, activity.webViewWidth + activity.webViewWidth, 0 + activity.webViewHeight);
    activity.loadSlotHtml(3, null);
  }
}
