/*
 * Handles the verify-cancel button by setting the downloader activity's destroyed flag.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class CancelVerifyListener implements View.OnClickListener {
  final ExpansionValidateTask task;
  
  CancelVerifyListener(ExpansionValidateTask t) {
    task = t;
  }
  
  public void onClick(View v) {
    task.activity.destroyed = true;
  }
}
