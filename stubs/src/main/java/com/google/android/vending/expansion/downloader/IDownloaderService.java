// Stands in for the Play expansion-file downloader library's service interface: the download
// flags, pause and continue.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService {
  int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

  void setDownloadFlags(int flags);

  void requestPauseDownload();

  void requestContinueDownload();
}
