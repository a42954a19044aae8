/*
 * Toggles the expansion download: it resumes if paused, otherwise pauses, then updates the pause
 * button using the opposite of the paused flag as it was read before the request.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

class PauseToggleListener implements View.OnClickListener {
  final ExpansionFilesDownloaderActivity activity;

  PauseToggleListener(ExpansionFilesDownloaderActivity a) {
    activity = a;
  }

  public void onClick(View view) {
    if (activity.paused) {
      activity.downloaderService.requestContinueDownload();
    } else {
      activity.downloaderService.requestPauseDownload();
    }
    activity.updatePauseButton(!activity.paused);
  }
}
