/*
 * File helpers for assets. They strip an extension, read a text asset line by line, and unpack the
 * first entry of a zip asset into internal storage, skipping the unpack when the expected file is
 * already there.
 */
package jp.pelvinor.ssn.kama.ja.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ファイルユーティリティ
 */
public class FileUtils {
	/**
	 * Cuts at the last dot only: "a.b.txt" becomes "a.b", and a name without a dot comes back
	 * unchanged.
	 */
	public static String stripExtension(String name) {
		if (name == null)
			return null;
		int pos = name.lastIndexOf(".");
		if (pos != -1) {
			name = name.substring(0, pos);
		}
		return name;
	}

	/**
	 * Each line, including the last, is followed by the system line separator, so any original
	 * line endings are replaced by that separator. On an IOException, the text read up to that
	 * point is returned.
	 */
	public static StringBuffer readAssetText(Resources resources, String fileName) {
        StringBuffer sb = new StringBuffer();
        
        try {
            InputStream is = resources.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String str;
            String ls = System.getProperty("line.separator");
            
            while((str = br.readLine()) != null) {
                sb.append(str);
                sb.append(ls);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb;
	}

	/** アセットのzipから最初のエントリだけを内部ストレージへ展開する */
	public static void extractAssetZip(Context context, String zipFileName) {

		// Copies in 1024-byte chunks and overwrites any existing file of the same name; later
		// entries in the zip are never read.
		int size;
        byte[] buf = new byte[1024];
        String name = null;
		try {
			if(zipFileName != null) {
				InputStream in = context.getResources().getAssets().open(zipFileName, AssetManager.ACCESS_STREAMING);
				ZipInputStream zipinputstream = new ZipInputStream(in);

                ZipEntry zipentry = zipinputstream.getNextEntry();
                if (zipentry != null) {
					name = context.getFilesDir().toString() + "/"
                		+ zipentry.getName();
					FileOutputStream out = new FileOutputStream(name, false);
					while (true) {
						size = zipinputstream.read(buf, 0, buf.length);
						if (size > -1) {
							out.write(buf, 0, size);
						} else {
							out.close();
							break;
						}
					}
	                zipinputstream.closeEntry();
                }
                zipinputstream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A part-written file would pass extractAssetIfMissing's check, so it goes.
			if (name != null) {
				new File(name).delete();
			}
		}
	}

	/**
	 * Only checks for baseName.subExt in the files folder, so "story.zip" with "txt" looks for
	 * "story.txt". The zip's first entry must carry that name, or the zip is unpacked again on
	 * every call.
	 */
	public static void extractAssetIfMissing(Context context, String zipFile, String subExt) {
		String baseName = stripExtension(new File(zipFile).getName());
		String checkPath = context.getFilesDir().toString() + "/" + baseName
				+ "." + subExt;
		File txtFile = new File(checkPath);
		if (!txtFile.exists()) {
			FileUtils.extractAssetZip(context, zipFile);
		}
	}

}
