/*
 * Swallows the Back and Search keys on the dialog it is attached to, so neither key reaches the
 * dialog's default handling; every other key returns false and is handled as usual.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
  final MainActivity activity;
  
  BackKeyListener(MainActivity a) {
    activity = a;
  }
  
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_SEARCH:
      return true;
    }
    return false;
  }
}
