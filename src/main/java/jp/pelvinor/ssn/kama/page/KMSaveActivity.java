/*
 * Save screen: shows slots 1 to 3 through the base class's slot rows and makes a slot tappable
 * when it is unlocked or already holds data. A tap asks for overwrite confirmation in managed
 * dialog 0, whose title is the page title cached in the shared save data. selectedSlot records the
 * tapped slot, and the dialog's OK listener receives this activity.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import jp.pelvinor.ssn.kama.ja.View.BackgroundHelper;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

public class KMSaveActivity extends KMSaveLoadBaseActivity implements
DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

	private KMApplication application;
	
	PageData saveData;
	private AlertDialog overwriteDialog;
	int selectedSlot;
	
	Integer[] slotValues;
	String[] slotLabels;
	
	@Override
	protected void updateSlotView(String prefix, int index, String[] slotLabels, Integer[] slotValues, boolean available) {
		super.updateSlotView(prefix, index, slotLabels, slotValues, available);
		
		String findStr = prefix+"_relativeLayout"+index;
		int id = ResourceLoader.getIdResource(getApplicationContext(), findStr);
		RelativeLayout layout = (RelativeLayout)findViewById(id);
		// Example: a locked slot 2 that holds saves still gets this listener, but onClick shows no
		// dialog because isSlotUnlocked(2) is false. The super call has filled slotValues[index],
		// so unboxing it here never meets null.
		if ((prefix.equals("save") && available) || slotValues[index] > 0) {
			layout.setOnClickListener(this);
		}
		else {
			layout.setOnClickListener(null);
		}
	}
	
	@Override
	public void refresh() {
		// Redraws only slots 2 and 3, whose lock depends on PageData.isAvailable; slot 1 is always
		// unlocked.
		for (int idx = 2; idx < 4; idx++) {
			updateSlotView("save", idx, slotLabels, slotValues, isSlotUnlocked(idx));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kmsave);
		
		application = (KMApplication)getApplication();
		saveData = application.getGameData();

		// Sized 4 so slot numbers 1 to 3 index directly; element 0 is left unset.
		slotValues = new Integer[4];
		slotLabels = new String[4];
		
		for (int idx = 1; idx < 4; idx++) {
			updateSlotView("save", idx, slotLabels, slotValues, isSlotUnlocked(idx));
		}	
		// Slot assumed before any tap.
		selectedSlot = 1;
	}
	
	@Override
	protected void onDestroy() {
		BackgroundHelper.release(findViewById(R.id.save_relativeLayout));
		overwriteDialog = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// dismissDialog throws for an id that was never shown, so it is called only after
		// onCreateDialog has built the dialog.
		if (overwriteDialog != null) {		
			overwriteDialog = null;
			dismissDialog(0);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	@Override
	public void onClick(View arg0) {
		// An id that matches none of the three slot rows leaves selectedSlot as it was.
		int id = arg0.getId();
		
		if (id == R.id.save_relativeLayout1) {
			selectedSlot = 1;
		}
		else if (id == R.id.save_relativeLayout2) {
			selectedSlot = 2;
		}
		else if (id == R.id.save_relativeLayout3) {
			selectedSlot = 3;
		}
		
		if (isSlotUnlocked(selectedSlot)) {
			showDialog(0);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;

		// Ids other than 0 return the base class's dialog.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case 0:
			// Overwrite confirmation dialog
			builder = new AlertDialog.Builder(this);
			// Managed dialogs are created once per id, so the title is read the first time dialog
			// 0 is shown.
			builder.setTitle(saveData.titleCache);
			builder.setMessage(getString(R.string.BookMarkCell_overwriteLabel));
			builder.setPositiveButton(getString(R.string.PageNameInput_OK), new SaveConfirmListener(this));
			builder.setNegativeButton(
					getString(R.string.PageNameInput_Cancel), new DismissDialogListener(this));
			// Back cancels the dialog, which also dismisses it and reaches onDismiss.
			builder.setCancelable(true);

			dialog = builder.create();
			dialog.setOnDismissListener(this);
			overwriteDialog = (AlertDialog)dialog;
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
}
