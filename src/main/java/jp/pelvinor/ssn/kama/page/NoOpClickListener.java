/*
 * A click listener whose onClick has an empty body, so a click on its view does nothing.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

	final KMPageJumpActivity activity;

	NoOpClickListener(KMPageJumpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
