/*
 * Handles the Enter key in the first name field. It normalizes that field's text as name part 0,
 * then moves focus to the second name field when one exists.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.KeyEvent;
import android.widget.TextView;

class FirstNameEnterListener implements TextView.OnEditorActionListener {
  final KMNameInputActivity activity;
  
  FirstNameEnterListener(KMNameInputActivity a) {
    activity = a;
  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // A null event returns false and leaves the action to the default handler. Both the down and
    // up Enter events return true, so the field consumes the whole key press.
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      // Acting only on the up event makes the normalization and the focus move run once per press.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        String s = activity.normalizeName(activity.nameField1.getText().toString(), 0);
        activity.nameField1.setText(s);
        if (activity.nameField2 != null)
          if (!activity.nameField2.requestFocus()) {
            activity.nameField2.requestFocusFromTouch();
          }
      }
      return true;
    }
    return false;
  }
}
