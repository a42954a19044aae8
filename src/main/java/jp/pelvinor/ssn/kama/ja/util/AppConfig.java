/*
 * Reads package facts (version code, version name and manifest meta-data) and applies the display
 * language. applyLanguage picks a language label from the "packageLang" meta-data, or from
 * GameSettings when the value is "global". It maps that label to a Locale and pushes the Locale to
 * KMApplication, to the JVM default and to the context's resources.
 */
package jp.pelvinor.ssn.kama.ja.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;

import java.util.Locale;

import jp.pelvinor.ssn.kama.page.KMApplication;
import jp.pelvinor.ssn.kama.page.R;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;

/**
 * アプリ設定ユーティリティ
 */
public class AppConfig {
	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails.
		int retVal = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
		    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		    retVal = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		    e.printStackTrace();
		} 
		return retVal;
	}
	
	/**
	 * アプリケーションの定数が記述されたメタデータ取得
	 * @param key    定数キー名
	 * @return  第一引数のキー名が示す値を返す
	 */
	public static String getMetaData(Context context, String key) {
		// Returns null when the package lookup fails or the key is absent from the manifest
		// meta-data.
		ApplicationInfo info = null;
		String metaData = null;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch(NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			metaData = info.metaData.getString(key);
		}
		
		return metaData;
		
	}
	
	/**
	 * Labels are compared as localized resource strings, so a saved language is recognized only
	 * when it equals one of these three strings exactly.
	 */
	public static void applyLanguage(Context context, KMApplication kmApplication) {
		String jpStr = context.getString(R.string.ConfigLanguage_Japanese);
		String enStr = context.getString(R.string.ConfigLanguage_English);
		String zhStr = context.getString(R.string.ConfigLanguage_Chinese);
		String forceModeStr = AppConfig.getMetaData(context, "packageLang"); //メタデータ取得
		boolean isCorrect = true;
		String tempLang = null;
		
		// Any meta-data value other than the four listed also leaves tempLang null, so it behaves
		// like "global". For example, "en" forces English whatever the saved setting is.
		if(forceModeStr.equals("global")) {  // 設定値の言語を使う
			tempLang = null;
		} else if(forceModeStr.equals("ja")) {
			tempLang = jpStr;
		} else if(forceModeStr.equals("en")) {
			tempLang = enStr;
		} else if(forceModeStr.equals("zh")) {
			tempLang = zhStr;
		}
		
		GameSettings settings = GameSettings.getInstance(context);
		settings.load();
		String forceLang = (tempLang==null) ? GameSettings.getLanguage() : tempLang;
		
		Locale locale = Locale.JAPAN;
		if(forceLang.equals(jpStr)) {
			locale = Locale.JAPANESE;
		} else if(forceLang.equals(enStr)) {
			locale = Locale.ENGLISH;
		} else if(forceLang.equals(zhStr)) {
			locale = Locale.CHINESE;
		} else {
			// An unrecognized saved label is replaced: the key is removed and the Japanese label
			// is saved, so the next call matches directly.
			isCorrect = false;
			forceLang = jpStr;
			locale = Locale.JAPANESE;
		} if(!isCorrect) {
			settings.removeKey("Config_Language");
			settings.saveLanguage(forceLang);
		}
		
		kmApplication.setLocale(locale);
		
		//現在のロケールを変更する
		Locale.setDefault(locale);
		// The new Configuration carries only the locale set here.
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, null);
		
	}
	
	/**
	 * バージョン名取得
	 */
	public static String getVersionName(Context context) {
		// Returns an empty string when the package lookup fails.
		String retVal = "";
		
		PackageManager packageManager = context.getPackageManager();
		try {
		    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		    retVal = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		    e.printStackTrace();
		} 
		return retVal;
	}
}
