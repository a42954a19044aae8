/*
 * Click handler for a dialog button that does nothing; the button's standard behaviour still
 * closes the dialog.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
  final KMPageActivity activity;
  
  NoOpDialogListener(KMPageActivity a) {
    activity = a;
  }
  
  public void onClick(DialogInterface dialog, int which) {}
}
