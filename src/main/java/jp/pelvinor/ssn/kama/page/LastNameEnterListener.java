/*
 * Handles the Enter key in the second name field. On key release it normalizes the text as name
 * part 1 and hides the soft keyboard.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class LastNameEnterListener implements TextView.OnEditorActionListener {
  final KMNameInputActivity activity;
  
  LastNameEnterListener(KMNameInputActivity a) {
    activity = a;
  }
  

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // A null event returns false; both down and up Enter events are consumed, but the work runs
    // only on the up event.
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        String s = activity.normalizeName(activity.nameField2.getText().toString(), 1);
        activity.nameField2.setText(s);
        // The window token of the view that raised the action selects which window's keyboard is
        // hidden.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
      return true;
    }
    return false;
  }
}
