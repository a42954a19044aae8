/*
 * Load screen with four save slots, numbered 0 to 3. onCreate sizes the count and name arrays to
 * four and passes them to updateSlotView for each slot. A slot becomes clickable when its save
 * count is positive. A tap on a slot that holds data fades out the whole layout over 500 ms, then
 * posts a ContinueGameRunnable. The isLoading flag keeps a second tap from starting a second load.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import jp.pelvinor.ssn.kama.ja.View.BackgroundHelper;
import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

public class KMLoadActivity extends KMSaveLoadBaseActivity implements
		View.OnClickListener {
	int selectedSlot;
	private Integer[] saveCounts;
	private String[] slotNames;
	private boolean isLoading;

	public KMLoadActivity() {
		this.isLoading = false;
	}

	@Override
	protected void updateSlotView(String prefix, int slotIndex,
			String[] slotNames, Integer[] saveCounts, boolean isUnlocked) {
		super.updateSlotView(prefix, slotIndex, slotNames, saveCounts,
				isUnlocked);

		// A slot is clickable when it holds data, or when saving into an unlocked slot
		RelativeLayout slotLayout = (RelativeLayout) findViewById(ResourceLoader
				.getIdResource(getApplicationContext(), prefix
						+ "_relativeLayout" + slotIndex));
		// Every call in this class passes "load", so only a positive count enables a slot here. A
		// slot with count 0 has its listener cleared, so an earlier listener does not linger.
		if ((prefix.equals("save") && isUnlocked) || saveCounts[slotIndex] > 0) {
			slotLayout.setOnClickListener(this);
		} else {
			slotLayout.setOnClickListener(null);
		}
	}

	@Override
	public void refresh() {
		// Only slots 2 and 3 are refreshed
		for (int i = 2; i < 4; i++) {
			// Slots 0 and 1 keep the views set up in onCreate.
			updateSlotView("load", i, this.slotNames, this.saveCounts, isSlotUnlocked(i));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.load_relativeLayout0) {
			this.selectedSlot = 0;
		} else if (id == R.id.load_relativeLayout1) {
			this.selectedSlot = 1;
		} else if (id == R.id.load_relativeLayout2) {
			this.selectedSlot = 2;
		} else if (id == R.id.load_relativeLayout3) {
			this.selectedSlot = 3;
		}

		// If the view id matches none of the four layouts, the previous selection stays; after
		// onCreate that selection is slot 1.
		if (this.saveCounts[this.selectedSlot] > 0 && !this.isLoading) {
			this.isLoading = true;
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(
					R.id.load_relativeLayout);

			// Fade out every child of the layout
			for (int i = 0; i < relativeLayout.getChildCount(); ++i) {
				ViewAnimationHelper.animateAlpha(relativeLayout.getChildAt(i), 1.0f, 0.0f, 500, 0);
			}
			Handler handler = new Handler();
			// The 500 ms delay matches the fade length, so the next step starts once the views are
			// fully transparent.
			handler.postDelayed(new ContinueGameRunnable(this), 500);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kmload);
		this.isLoading = false;
		this.saveCounts = new Integer[4];
		this.slotNames = new String[4];

		for (int i = 0; i < 4; i++) {
			updateSlotView("load", i, this.slotNames, this.saveCounts, isSlotUnlocked(i));
		}
		this.selectedSlot = 1;
	}

	@Override
	protected void onDestroy() {
		BackgroundHelper.release(findViewById(R.id.load_relativeLayout));
		super.onDestroy();
	}
}
