/*
 * When the watched view gains focus, asks the input method to show the soft keyboard for
 * nameField1, whichever view gained focus.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardOnFocusListener implements View.OnFocusChangeListener {
  final KMNameInputActivity activity;
  
  ShowKeyboardOnFocusListener(KMNameInputActivity a) {
    activity = a;
  }
  
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      ((InputMethodManager)activity.getSystemService("input_method"))
        .showSoftInput(activity.nameField1, 0);
    }
  }
}
