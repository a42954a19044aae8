/*
 * Holds the state shared across the app's screens: the current save slot, device info, page data
 * with its default names, a locale and a license checker. onCreate builds these in order and ends
 * with the language step. The getters then hand the same instances to every activity. onTerminate
 * releases the device info and page data and nulls the object references, so the getters for
 * settings, device info and game data return null afterwards.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

import jp.pelvinor.ssn.kama.ja.device.DeviceInfo;
import jp.pelvinor.ssn.kama.ja.license.LicenseChecker;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.util.AppConfig;

public class KMApplication extends Application {
	private int saveSlot;
	private DeviceInfo deviceInfo;
	private PageData gameData;
	private Locale locale;
	private LicenseChecker settings;

	public int getSaveSlot() {
		return this.saveSlot;
	}

	public void setSaveSlot(int value) {
		this.saveSlot = value;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public LicenseChecker getSettings() {
		return this.settings;
	}

	public DeviceInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	public PageData getGameData() {
		return this.gameData;
	}

	public Locale getLocale() {
		return this.locale;
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.settings = new LicenseChecker();
		// Slot 0 is the starting slot until setSaveSlot replaces it.
		this.saveSlot = 0;
		this.deviceInfo = new DeviceInfo(getApplicationContext());
		this.deviceInfo.refresh();
		this.gameData = new PageData();
		// The default names, which the pages carry until the reader's names replace them.
		this.gameData.setDefaultName(0, getString(R.string.NameInput_MainName));
		this.gameData.setDefaultName(1, getString(R.string.NameInput_SubName));
		// The data is marked ready only after both default names are set.
		this.gameData.setReady(true);
		// This step runs last, so it sees the game data already built, and it receives this
		// application as well as its context.
		AppConfig.applyLanguage(getApplicationContext(), this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		this.settings = null;
		// These null checks let teardown run even when onCreate never built the objects.
		if (this.deviceInfo != null) {
			this.deviceInfo.release();
		}
		this.deviceInfo = null;
		if (this.gameData != null) {
			this.gameData.release();
		}
		this.gameData = null;
	}
}
