/*
 * Gets both expansion files ready before the app goes on. onCreate checks them first: when they
 * are present it starts ExpansionValidateTask at once. Otherwise it wires the pause button and
 * creates a LocalDownloaderService, which reports back through this IDownloaderClient's state and
 * progress callbacks until a completed state starts the same validation. The package-private views
 * and flags are within reach of the listeners and the task, which are handed this activity.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.LocalDownloaderService;

import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionAssets;

/**
 * Gets the expansion files in place: validates them when they are there, otherwise downloads them
 * through the downloader service, showing its state and progress, then validates them.
 */
public class ExpansionFilesDownloaderActivity extends Activity implements IDownloaderClient {
  /** Status text for each download state before STATE_COMPLETED. */
  private static final int[] STATE_TEXT = { R.string.text_downloading, R.string.text_download_paused,
      R.string.text_download_need_cellular, R.string.text_download_failed };

  View dashboard;
  View cellularApproval;
  TextView statusText;
  Button pauseButton;
  private ProgressBar progressBar;
  private TextView progressText;
  IDownloaderService downloaderService;
  boolean paused;
  /** Set when verification is cancelled or the screen is destroyed; MainActivity is then not opened. */
  boolean destroyed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_expansion_downloader);
    dashboard = findViewById(R.id.downloader_dashboard);
    cellularApproval = findViewById(R.id.downloader_cellular);
    statusText = (TextView) findViewById(R.id.downloader_status);
    pauseButton = (Button) findViewById(R.id.downloader_pause);
    progressBar = (ProgressBar) findViewById(R.id.downloader_progress);
    progressText = (TextView) findViewById(R.id.downloader_percent);
    findViewById(R.id.downloader_wifi).setOnClickListener(new WifiSettingsClickListener(this));
    findViewById(R.id.downloader_resume_cellular).setOnClickListener(new RetryDownloadListener(this));
    // The pause button gets its listener only on the download path, and downloaderService stays
    // null when validation starts directly, so onDestroy then has nothing to pause.
    if (expansionFilesValid()) {
      new ExpansionValidateTask(this).execute();
    } else {
      pauseButton.setOnClickListener(new PauseToggleListener(this));
      downloaderService = new LocalDownloaderService(this, this);
    }
  }

  @Override
  protected void onDestroy() {
    // Set first, so expansionFilesValid returns false from here on, whatever the files.
    destroyed = true;
    if (downloaderService != null) {
      downloaderService.requestPauseDownload();
    }
    super.onDestroy();
  }

  boolean expansionFilesValid() {
    return !destroyed && ExpansionAssets.isAvailable(this);
  }

  void updatePauseButton(boolean paused) {
    this.paused = paused;
    pauseButton.setText(paused ? R.string.text_button_resume : R.string.text_button_pause);
  }

  public void onDownloadStateChanged(int state) {
    // Completed is handled before the array lookup, since STATE_TEXT only covers the earlier
    // states; a completed download starts validation and leaves the status text and pause button
    // as they were.
    if (state == STATE_COMPLETED) {
      new ExpansionValidateTask(this).execute();
      return;
    }
    // The state is used directly as an index, so it must lie between 0 and 3.
    statusText.setText(STATE_TEXT[state]);
    // Every state but downloading counts as paused, so the button offers resume for paused,
    // need-cellular and failed.
    updatePauseButton(state != STATE_DOWNLOADING);
    cellularApproval.setVisibility(state == STATE_NEED_CELLULAR ? View.VISIBLE : View.GONE);
  }

  public void onDownloadProgress(DownloadProgressInfo progress) {
    // Worked example: 65536 done of 1310720 gives 6553600 / 1310720 = 5, shown as 5%.
    int percent = (int) (progress.overallProgress * 100 / progress.overallTotal);
    progressBar.setProgress(percent);
    progressText.setText(percent + "%");
  }
}
