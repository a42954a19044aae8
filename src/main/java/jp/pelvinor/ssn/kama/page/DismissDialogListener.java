/*
 * Click handler for a dialog button that does nothing extra; the dialog's standard button
 * behaviour still closes it.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final KMSaveActivity activity;
  
  DismissDialogListener(KMSaveActivity a) {
    activity = a;
  }
  
  public void onClick(DialogInterface dialog, int which) {}
}
