/*
 * Closes the downloader activity when the button shown after a failed validation is clicked.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class CloseOnFailureListener implements View.OnClickListener {
  final ExpansionValidateTask task;
  
  CloseOnFailureListener(ExpansionValidateTask t) {
    task = t;
  }
  
  public void onClick(View v) {
    task.activity.finish();
  }
}
