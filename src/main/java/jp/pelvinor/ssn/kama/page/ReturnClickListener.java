package jp.pelvinor.ssn.kama.page;

import android.view.View;

/**
 * Click handler for a locked slot's buy button: runs the buy flow, which redraws the slots.
 */
class ReturnClickListener implements View.OnClickListener {
  final KMSaveLoadBaseActivity activity;
  
  ReturnClickListener(KMSaveLoadBaseActivity a) {
    activity = a;
  }
  
  public void onClick(View v) {
    activity.onSetup();
  }
}
