/*
 * Looks up resource ids by name and loads bitmaps and file descriptors. It falls back from
 * packaged drawables to ExpansionAssets, which is loaded on demand when a first lookup returns
 * null.
 */
package jp.pelvinor.ssn.kama.ja.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionAssets;

/**
 * リソースローダー
 */
public class ResourceLoader {
	public static int getIdResource(Context context, String resourceName) {
		return (ResourceLoader.getResourceId(context, resourceName, "id"));
	}

	public static int getResourceId(Context context, String resourceName, String typeName) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists.
		return resources.getIdentifier(resourceName, typeName, context.getPackageName());
	}

	/** mode 0: リソース→拡張ファイル, 1: リソースのみ, それ以外: 拡張ファイルのみ */
	public static Bitmap loadBitmapByMode(Context context, String name, int mode) {
		// The extension is dropped for the drawable lookup, so "bg01.png" matches drawable "bg01",
		// while ExpansionAssets receives the full name. In mode 0, a missing drawable falls
		// through to the expansion lookup.
		int drawableId = 0;
		Bitmap bmp = null;
		if (mode == 0 || mode == 1) {
			drawableId = getDrawableId(context, FileUtils.stripExtension(name));
		}
		if (drawableId > 0) {
			bmp = BitmapFactory.decodeResource(context.getResources(), drawableId);
		} else if (mode != 1) {
			bmp = ExpansionAssets.getBitmap(name);
			// A null first result triggers ExpansionAssets.load and one retry; a second null is
			// returned to the caller.
			if (bmp == null) {
				ExpansionAssets.load(context);
				bmp = ExpansionAssets.getBitmap(name);
			}
		}
		return bmp;
	}

	public static int getDrawableId(Context context, String resourceName) {
		return (getResourceId(context, resourceName, "drawable"));
	}

	public static Bitmap loadBitmap(Context context, String name) {
		// Mode 2 skips packaged drawables entirely.
		return loadBitmapByMode(context, name, 2);
	}

	public static AssetFileDescriptor loadAssetFileDescriptor(Context context, String name) {
		AssetFileDescriptor afd = ExpansionAssets.getAssetFileDescriptor(name);
		if(afd == null) {
			ExpansionAssets.load(context);
			afd = ExpansionAssets.getAssetFileDescriptor(name);
		}
		
		return afd;
	}
}
