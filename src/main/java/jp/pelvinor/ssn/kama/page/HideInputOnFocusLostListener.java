/*
 * When the watched view loses focus, hides the name input panel and unlocks input; gaining focus
 * does nothing.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class HideInputOnFocusLostListener implements View.OnFocusChangeListener {
  final KMPageActivity activity;
  
  HideInputOnFocusLostListener(KMPageActivity a) {
    activity = a;
  }
  
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      activity.nameInputLayout.setVisibility(View.GONE);
      activity.lockInput(false);
    }
  }
}
