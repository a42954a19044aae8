/*
 * Submits the typed name to the page script and then hides the keyboard and the name input panel.
 * The name is read from the EditText, escaped, and passed to the page's name-input handler, and
 * the result goes back through the page's callback.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SubmitNameClickListener implements View.OnClickListener {
  final KMPageActivity activity;
  
  SubmitNameClickListener(KMPageActivity a) {
    activity = a;
  }
  
  public void onClick(View v) {
    EditText criminalNameInput = (EditText)activity.findViewById(R.id.criminalNameInput_editText);
    String inputName = criminalNameInput.getText().toString();
    // Escape the name so it stays inside the JavaScript string literal
    inputName = inputName.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    
    // Example: the input a"b becomes a\"b, so the call receives the quoted argument "a\"b" and the
    // closing quote still ends the string.
    activity.getActiveWebView().loadUrl("javascript:Android.callbackEvalJs_onNameInputFromProg(window.km.onNameInputFromProg(\"" + inputName + "\"));");

    InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
    // With HIDE_NOT_ALWAYS, a keyboard that was forced open stays up.
    imm.hideSoftInputFromWindow(criminalNameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    activity.nameInputLayout.setVisibility(View.GONE);
  }
}
