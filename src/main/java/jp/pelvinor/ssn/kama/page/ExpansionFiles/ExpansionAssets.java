/*
 * Finds the main and patch expansion zips through the downloader's Helpers, using file names built
 * from the package's versionCode, and keeps them open in a static array. isAvailable checks that
 * both files are present. load reopens them, and find searches the patch before the main.
 * getBitmap decodes an entry. getAssetFileDescriptor returns an offset and a length into the zip
 * file itself, found by walking the zip's central directory.
 */
package jp.pelvinor.ssn.kama.page.ExpansionFiles;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The game's media in the two expansion files (zips in the obb folder): bitmaps, and for stored
 * entries the file descriptors MediaPlayer plays from. A name in the patch hides it in the main.
 */
public class ExpansionAssets {
  /** Opened by load(), in registry order: main, then patch. Null where a file could not be opened. */
  private static final ZipFile[] zips = new ZipFile[2];

  private static String getFileName(Context context, ExpansionFileEntry file) {
    return Helpers.getExpansionAPKFileName(context, file.isMainFile,
        getPackageVersion(context, file.packageName));
  }

  /** Both files present at their registry sizes. */
  public static boolean isAvailable(Context context) {
    // The registry must hold at least two entries, one for each slot in zips.
    ExpansionFileRegistry.load();
    for (int i = 0; i < zips.length; i++) {
      ExpansionFileEntry file = ExpansionFileRegistry.getEntry(i);
      if (!Helpers.doesFileExist(context, getFileName(context, file), file.fileSize, false)) {
        return false;
      }
    }
    return true;
  }

  /** The package's versionCode, which names its expansion files; 0 if it is not installed. */
  public static int getPackageVersion(Context context, String packageName) {
    try {
      return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  public static synchronized void load(Context context) {
    ExpansionFileRegistry.load();
    for (int i = 0; i < zips.length; i++) {
      try {
        // Closes the zip opened before, then nulls the slot before reopening, so a failed open
        // leaves the slot empty rather than holding a closed file.
        if (zips[i] != null) {
          zips[i].close();
        }
        zips[i] = null;
        zips[i] = new ZipFile(Helpers.generateSaveFileName(context,
            getFileName(context, ExpansionFileRegistry.getEntry(i))));
      } catch (IOException e) {
        // Missing or unreadable: its media stay unavailable.
      }
    }
  }

  private static ZipFile find(String name) {
    for (int i = zips.length - 1; i >= 0; i--) {
      if (zips[i] != null && zips[i].getEntry(name) != null) {
        return zips[i];
      }
    }
    return null;
  }

  public static synchronized Bitmap getBitmap(String name) {
    ZipFile zip = find(name);
    if (zip == null) {
      return null;
    }
    // try-with-resources closes the entry stream. An I/O error gives null here, and a stream that
    // does not decode gives null from BitmapFactory.
    try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }

  /** Null unless the entry is stored (not compressed), so its bytes can be played in place. */
  public static synchronized AssetFileDescriptor getAssetFileDescriptor(String name) {
    ZipFile zip = find(name);
    if (zip == null || zip.getEntry(name).getMethod() != ZipEntry.STORED) {
      return null;
    }
    File file = new File(zip.getName());
    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      // The descriptor is opened on the whole zip and narrowed by the start offset and stored
      // size; the RandomAccessFile is closed once the offset is read.
      return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
          getDataOffset(raf, name), zip.getEntry(name).getSize());
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Where the entry's bytes start, which ZipFile does not tell: the central directory gives its
   * local header, whose name and extra lengths precede the data. The zips carry no archive comment.
   */
  private static long getDataOffset(RandomAccessFile raf, String name) throws IOException {
    // 46 bytes is the fixed part of a central directory header; the first 22 also hold the
    // end-of-central-directory record.
    byte[] header = new byte[46];
    ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
    // With no archive comment, the end record is the last 22 bytes, and its offset 16 holds where
    // the central directory starts.
    raf.seek(raf.length() - 22);
    raf.readFully(header, 0, 22);
    long pos = b.getInt(16) & 0xffffffffL;
    while (true) {
      raf.seek(pos);
      raf.readFully(header);
      // Offset 28 holds the file name length; the name follows the fixed header.
      byte[] entryName = new byte[b.getShort(28) & 0xffff];
      raf.readFully(entryName);
      if (new String(entryName, StandardCharsets.UTF_8).equals(name)) {
        // Offset 42 holds the local header's position; that header keeps its name length and extra
        // length at 26 and 28.
        long local = b.getInt(42) & 0xffffffffL;
        raf.seek(local + 26);
        raf.readFully(header, 0, 4);
        // Data starts after the 30-byte local header, its name and its extra field: a header at
        // 1000 with a 12-byte name and no extra field gives 1042.
        return local + 30 + (b.getShort(0) & 0xffff) + (b.getShort(2) & 0xffff);
      }
      // Steps to the next header: the fixed part, the name, the extra field (length at offset 30)
      // and the comment (length at offset 32).
      pos += 46 + entryName.length + (b.getShort(30) & 0xffff) + (b.getShort(32) & 0xffff);
    }
  }
}
