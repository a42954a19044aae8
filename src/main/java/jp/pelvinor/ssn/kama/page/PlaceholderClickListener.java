/*
 * A click listener whose onClick body is empty, so clicks on its views have no effect.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class PlaceholderClickListener implements View.OnClickListener {

	final KMPageJumpActivity activity;

	PlaceholderClickListener(KMPageJumpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
