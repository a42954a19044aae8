/*
 * Sends a click on the return control to the activity's returnToMenu().
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class ReturnClickListener implements View.OnClickListener {
  final KMSaveLoadBaseActivity activity;
  
  ReturnClickListener(KMSaveLoadBaseActivity a) {
    activity = a;
  }
  
  public void onClick(View v) {
    activity.returnToMenu();
  }
}
