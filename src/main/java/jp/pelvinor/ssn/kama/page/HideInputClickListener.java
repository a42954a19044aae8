/*
 * On any click, hides the soft keyboard using the name field's window token, hides the name input
 * layout and unlocks input on the page. These are the reverse of the steps that FocusInputRunnable
 * takes.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideInputClickListener implements View.OnClickListener {
    final KMPageActivity page;

    HideInputClickListener(KMPageActivity activity) {
        this.page = activity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = (EditText) this.page.findViewById(R.id.criminalNameInput_editText);
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.page.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
        inputMethodManager.hideSoftInputFromWindow(
                editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        this.page.nameInputLayout.setVisibility(View.GONE);
        // Passing false to lockInput releases input after the name layout is gone.
        this.page.lockInput(false);
    }
}
