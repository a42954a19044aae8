// Stands in for the Play expansion-file downloader library's client interface: the screen that
// shows the download's state and progress.
package com.google.android.vending.expansion.downloader;

/**
 * Fewer states than the library's, numbered differently.
 */
public interface IDownloaderClient {
  int STATE_DOWNLOADING = 0;
  int STATE_PAUSED = 1;
  /** Waiting on a mobile network until FLAGS_DOWNLOAD_OVER_CELLULAR is set. */
  int STATE_NEED_CELLULAR = 2;
  int STATE_FAILED = 3;
  int STATE_COMPLETED = 4;

  void onDownloadStateChanged(int state);

  void onDownloadProgress(DownloadProgressInfo progress);
}
