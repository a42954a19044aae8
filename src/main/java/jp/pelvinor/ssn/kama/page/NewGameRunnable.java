/*
 * Starts the page activity in "start" mode with no loadIndex extra, clearing any activities above
 * an existing page activity in the task.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.os.Bundle;

class NewGameRunnable implements Runnable {
  final KMNameInputActivity activity;
  
  NewGameRunnable(KMNameInputActivity a) {
    activity = a;
  }
  
  public void run() {
    Intent nextIntent = new Intent(activity.getApplicationContext(), KMPageActivity.class);
    nextIntent.setAction(Intent.ACTION_VIEW);
    nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Bundle extras = new Bundle();
    extras.putString("startMode", "start");
    nextIntent.putExtras(extras);
    activity.startActivity(nextIntent);
  }
}
