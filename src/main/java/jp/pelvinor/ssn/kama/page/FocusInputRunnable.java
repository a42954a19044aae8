/*
 * Puts focus on the page's name-input field, asks the input method manager to show the soft
 * keyboard for it, and then makes the name input layout visible. It reaches the activity through
 * the bridge's page field. HideInputClickListener reverses these steps on the same layout.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class FocusInputRunnable
implements Runnable {
    final KMPageActivity.JsBridge owner;

    FocusInputRunnable(KMPageActivity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EditText editText = (EditText) this.owner.page.findViewById(R.id.criminalNameInput_editText);
        editText.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.owner.page.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
        this.owner.page.nameInputLayout.setVisibility(View.VISIBLE);
    }
}
