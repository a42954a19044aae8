/*
 * Closes the downloader activity when the OK button shown after a successful validation is
 * clicked.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class CloseOnSuccessListener implements View.OnClickListener {
  final ExpansionValidateTask task;
  
  CloseOnSuccessListener(ExpansionValidateTask t) {
    task = t;
  }
  
  public void onClick(View v) {
    task.activity.finish();
  }
}
