/*
 * On confirmation, writes the activity's save data into the selected slot through the SaveStore
 * singleton. It then redraws that slot's view in "save" mode with its unlock state, so the display
 * reflects what was just stored.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.DialogInterface;

import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

class SaveConfirmListener implements DialogInterface.OnClickListener {
  final KMSaveActivity activity;
  
  SaveConfirmListener(KMSaveActivity a) {
    activity = a;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    SaveStore.getInstance().saveSlot(activity.getApplicationContext(), activity.saveData, activity.selectedSlot);
    activity.updateSlotView("save", activity.selectedSlot, activity.slotLabels, activity.slotValues, activity.isSlotUnlocked(activity.selectedSlot));
  }
}
