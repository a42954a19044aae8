/*
 * Timer task that runs on the timer's thread and hands the activity's frameRunnable to the UI
 * thread on each tick.
 */
package jp.pelvinor.ssn.kama.page;

import java.util.TimerTask;

class PageTimerTask extends TimerTask {
  final KMPageActivity activity;
  
  PageTimerTask(KMPageActivity a) {
    activity = a;
  }
  
  public void run() {
    activity.runOnUiThread(activity.frameRunnable);
  }
}
