/*
 * Starts the page activity in "continue" mode, passing the slot to load. With
 * FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing page activity in the task are cleared.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.os.Bundle;

class ContinueGameRunnable implements Runnable {
  final KMLoadActivity activity;
  
  ContinueGameRunnable(KMLoadActivity a) {
    activity = a;
  }
  
  public void run() {
    Intent nextIntent = new Intent(activity.getApplicationContext(), KMPageActivity.class);
    nextIntent.setAction(Intent.ACTION_VIEW);
    nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Bundle extras = new Bundle();
    extras.putString("startMode", "continue");
    // selectedSlot is read when the runnable runs, not when it is built, so the latest selection
    // is used.
    extras.putInt("loadIndex", activity.selectedSlot);
    nextIntent.putExtras(extras);
    activity.startActivity(nextIntent);
  }
}
