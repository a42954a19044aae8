// Stands in for the Play Store expansion-file downloader service. Instead of fetching from the
// store it copies every file in the folder named by the system property "expansion.source"
// (e.g. -Dexpansion.source=/path/to/obb-files) into the app's obb folder, one chunk per step on
// the main thread's Handler, reporting state and progress to the client. Like the service, on a
// mobile network it waits until FLAGS_DOWNLOAD_OVER_CELLULAR is set.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class LocalDownloaderService implements IDownloaderService, Runnable {
  private final Context context;
  private final IDownloaderClient client;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final byte[] buffer = new byte[64 * 1024];
  private final File[] files;
  private long total;
  private long done;
  private int index;
  private int flags;
  private InputStream in;
  private OutputStream out;

  /** Starts the download. */
  public LocalDownloaderService(Context context, IDownloaderClient client) {
    this.context = context;
    this.client = client;
    files = new File(System.getProperty("expansion.source", "")).listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File file : files) {
        total += file.length();
      }
    }
    // Copying begins as soon as this object is built, whereas the library's service is started
    // separately.
    requestContinueDownload();
  }

  public void setDownloadFlags(int flags) {
    this.flags = flags;
  }

  public void requestPauseDownload() {
    handler.removeCallbacks(this);
    report(IDownloaderClient.STATE_PAUSED);
  }

  public void requestContinueDownload() {
    handler.removeCallbacks(this);
    report(IDownloaderClient.STATE_DOWNLOADING);
    handler.post(this);
  }

  /** As from the service, the client hears of the change after the call has returned. */
  private void report(final int state) {
    handler.post(() -> client.onDownloadStateChanged(state));
  }

  /** One step: opens the next file or copies the next chunk, then posts itself again. */
  public void run() {
    NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    if ((flags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0 && network != null && network.getType() == ConnectivityManager.TYPE_MOBILE) {
      client.onDownloadStateChanged(IDownloaderClient.STATE_NEED_CELLULAR);
      return;
    }
    try {
      if (files == null) {
        throw new IOException("no folder at expansion.source");
      }
      if (in == null) {
        if (index == files.length) {
          client.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
          return;
        }
        in = new FileInputStream(files[index]);
        File target = new File(Helpers.generateSaveFileName(context, files[index].getName()));
        target.getParentFile().mkdirs();
        out = new FileOutputStream(target);
      }
      int n = in.read(buffer);
      if (n < 0) {
        in.close();
        out.close();
        in = null;
        index++;
      } else {
        out.write(buffer, 0, n);
        done += n;
        // Progress is reported after every 64 KB chunk, with no speed or time remaining.
        client.onDownloadProgress(new DownloadProgressInfo(total, done));
      }
      handler.post(this);
    } catch (IOException e) {
      client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
    }
  }
}
