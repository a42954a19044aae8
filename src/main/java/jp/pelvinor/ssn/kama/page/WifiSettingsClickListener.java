/*
 * Opens the system Wi-Fi settings screen with the standard Wi-Fi settings intent action.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
  final ExpansionFilesDownloaderActivity activity;
  
  WifiSettingsClickListener(ExpansionFilesDownloaderActivity a) {
    activity = a;
  }
  
  public void onClick(View v) {
    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
  }
}
