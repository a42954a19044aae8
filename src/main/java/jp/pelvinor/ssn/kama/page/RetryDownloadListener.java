package jp.pelvinor.ssn.kama.page;

import android.view.View;

class RetryDownloadListener implements View.OnClickListener {
  final ExpansionFilesDownloaderActivity activity;
  
  RetryDownloadListener(ExpansionFilesDownloaderActivity a) {
    activity = a;
  }
  
  /**
   * Makes both downloader service calls in this order, then hides the cellular-approval panel.
   */
  public void onClick(View v) {
    activity.downloaderService.a(1);
    activity.downloaderService.c();
    activity.cellularApproval.setVisibility(View.GONE);
  }
}
