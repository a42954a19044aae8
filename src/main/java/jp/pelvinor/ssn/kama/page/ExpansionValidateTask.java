/*
 * Checks the downloaded expansion files off the UI thread and reports the result on the downloader
 * screen. onPreExecute puts the screen into a "verifying" state and hooks the shared pauseButton
 * to a cancel listener. doInBackground then checks each registry entry's file on disk.
 * onPostExecute shows success or failure and rebinds that same button to a listener that closes
 * the activity. On success, if the activity also judges the files valid, it resets the save slot
 * and opens the main activity.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionAssets;
import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionFileEntry;
import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionFileRegistry;

class ExpansionValidateTask extends AsyncTask<Object, DownloadProgressInfo, Boolean> {
  final ExpansionFilesDownloaderActivity activity;

  ExpansionValidateTask(ExpansionFilesDownloaderActivity a) {
    activity = a;
  }

  private Boolean validateFiles(Object... params) {
    boolean result = true;
    ExpansionFileRegistry.load();
    // Checks entries 0 and 1 only, in order, and stops at the first file that is missing or has
    // the wrong size, so result is false as soon as one fails.
    for (int i = 0; i < 2; i++) {
      ExpansionFileEntry file = ExpansionFileRegistry.getEntry(i);
      // The expected file name is built from the installed package version of the entry's package.
      // A package update therefore changes which file name is looked for.
      int fileVersion = ExpansionAssets.getPackageVersion(activity.getApplicationContext(), file.packageName);
      String fileName = Helpers.getExpansionAPKFileName(activity, file.isMainFile, fileVersion);
      // The final false argument keeps a file whose size does not match fileSize on disk instead
      // of deleting it.
      if (!Helpers.doesFileExist(activity, fileName, file.fileSize, false)) {
        result = false;
        break;
      }
      Helpers.generateSaveFileName(activity, fileName);
    }
    
    return result;
  }
  
  private void showResult(Boolean result) {
    if(result) {
      activity.dashboard.setVisibility(View.VISIBLE);
      activity.cellularApproval.setVisibility(View.GONE);
      activity.statusText.setText(R.string.text_validation_complete);
      activity.pauseButton.setOnClickListener(new CloseOnSuccessListener(this));
      activity.pauseButton.setText(android.R.string.ok);
      
      // Reaching the success branch alone does not open the main activity; expansionFilesValid()
      // must also pass.
      if (activity.expansionFilesValid()) {
        ((KMApplication)(activity.getApplication())).setSaveSlot(0);

        Intent nextIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
        nextIntent.setAction(Intent.ACTION_VIEW);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(nextIntent);
      }
    } else {
      activity.dashboard.setVisibility(View.VISIBLE);
      activity.cellularApproval.setVisibility(View.GONE);
      activity.statusText.setText(R.string.text_validation_failed);
      activity.pauseButton.setOnClickListener(new CloseOnFailureListener(this));
      activity.pauseButton.setText(android.R.string.cancel);
    }
    super.onPostExecute(result);
  }

  private void updateProgress(DownloadProgressInfo... progress) {
    // Only the first progress item is forwarded to the activity.
    activity.onDownloadProgress(progress[0]);
    super.onProgressUpdate(progress);
  }

  protected Boolean doInBackground(Object... params) {
    return validateFiles(params);
  }
  
  protected void onPostExecute(Boolean result) {
    showResult(result);
  }
  
  /**
   * Runs on the UI thread before doInBackground, so the dashboard already shows the verifying
   * state when the background check starts.
   */
  protected void onPreExecute() {
    activity.dashboard.setVisibility(View.VISIBLE);
    activity.cellularApproval.setVisibility(View.GONE);
    activity.statusText.setText(R.string.text_verifying_download);
    activity.pauseButton.setOnClickListener(new CancelVerifyListener(this));
    activity.pauseButton.setText(R.string.text_button_cancel_verify);
    super.onPreExecute();
  }
  
  protected void onProgressUpdate(DownloadProgressInfo... progress) {
    updateProgress(progress);
  }
}
