// Stands in for the Play expansion-file downloader library's Helpers: the expansion file names,
// where they are saved (the app's obb folder on shared storage) and the exists-at-size check.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
  /** main.<versionCode>.<package>.obb or patch.<versionCode>.<package>.obb */
  public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
    return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
  }

  public static String generateSaveFileName(Context c, String fileName) {
    return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName()
        + File.separator + fileName;
  }

  /** Callers pass deleteFileOnMismatch false; this stand-in never deletes. */
  public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
    File file = new File(generateSaveFileName(c, fileName));
    return file.exists() && file.length() == fileSize;
  }
}
