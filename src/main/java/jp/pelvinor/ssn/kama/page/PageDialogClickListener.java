/*
 * Calls the page's onSetup when a dialog button is clicked, whichever button it was.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.DialogInterface;

class PageDialogClickListener
implements DialogInterface.OnClickListener {
    final KMPageActivity page;

    PageDialogClickListener(KMPageActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.onSetup();
    }
}
