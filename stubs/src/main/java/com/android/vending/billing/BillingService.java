// Stand-in for Google Play in-app billing. No store can be reached here, so every purchase
// answers unpaid; only SaveStore.setUnlocked, called by a test, unlocks the content.
package com.android.vending.billing;

import android.content.Context;

public class BillingService {
	/** Returns whether the product was paid for. */
	public static boolean purchase(Context context, String productId) {
		return false;
	}
}
