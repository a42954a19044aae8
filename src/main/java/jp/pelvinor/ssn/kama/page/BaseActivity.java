/*
 * An Activity with a refresh hook for subclasses to override. onSetup runs a purchase through
 * BillingService, records the unlock in SaveStore when it succeeds, and calls refresh either way.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.Activity;

import com.android.vending.billing.BillingService;

import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

/**
 * Base of the screens that change with the purchase state.
 */
public class BaseActivity extends Activity {
	/** Redraws what depends on the purchase state. */
	public void refresh() {
	}

	/** The buy flow: asks the store, then redraws. */
	void onSetup() {
		if (BillingService.purchase(getApplicationContext(), getPackageName())) {
			SaveStore.getInstance().setUnlocked(getApplicationContext(), 1);
		}
		refresh();
	}
}
