/*
 * Allows the expansion download over cellular data, resumes it, and hides the cellular approval
 * panel. The flag is set before the resume so the resumed download may use cellular.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

class RetryDownloadListener implements View.OnClickListener {
  final ExpansionFilesDownloaderActivity activity;
  
  RetryDownloadListener(ExpansionFilesDownloaderActivity a) {
    activity = a;
  }
  
  public void onClick(View v) {
    activity.downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
    activity.downloaderService.requestContinueDownload();
    activity.cellularApproval.setVisibility(View.GONE);
  }
}
