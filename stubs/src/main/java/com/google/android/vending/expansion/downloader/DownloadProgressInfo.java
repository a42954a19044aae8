// Stands in for the Play expansion-file downloader library's DownloadProgressInfo: bytes done of
// the whole download.
package com.google.android.vending.expansion.downloader;

/**
 * Lacks the library's timeRemaining and currentSpeed fields.
 */
public class DownloadProgressInfo {
  public final long overallTotal;
  public final long overallProgress;

  public DownloadProgressInfo(long overallTotal, long overallProgress) {
    this.overallTotal = overallTotal;
    this.overallProgress = overallProgress;
  }
}
