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
    // Backslashes are escaped before quotes and newlines, otherwise the added escapes would be
    // doubled; a"b becomes a\"b.
    String inputName = criminalNameInput.getText().toString();
    // Escape the name so it stays inside the JavaScript string literal
    inputName = inputName.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    
    activity.getActiveWebView().loadUrl("javascript:Android.callbackEvalJs_onNameInputFromProg(window.km.onNameInputFromProg(\"" + inputName + "\"));");

    InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
    // Flag 2 is HIDE_NOT_ALWAYS, so a keyboard that was forced open stays up.
    imm.hideSoftInputFromWindow(criminalNameInput.getWindowToken(), 2);
    activity.nameInputLayout.setVisibility(View.GONE);
  }
}
