package jp.pelvinor.ssn.kama.page;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  
  ExitDialogListener(MainActivity a) {
    activity = a;
  }

  /**
   * Codes 2, 3 and 4 end the process with -1, 0 and -2; any other code leaves it running.
   */
  public void onClick(DialogInterface dialog, int which) {
    // The process exit status depends on the error that raised the dialog
    switch (activity.errorCode) {
    case 2:
      System.exit(-1);
      break;
    case 3:
      System.exit(0);
      break;
    case 4:
      System.exit(-2);
    }
  }
}
