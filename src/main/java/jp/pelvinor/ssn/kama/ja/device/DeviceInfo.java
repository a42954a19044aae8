/*
 * Caches display size and density plus the device model, OS release string and SDK level, read
 * through the context's window service and Build. Nothing is read at construction: refresh() fills
 * the cached fields and may be called again to update them. The getters return the values from the
 * last refresh, which are 0 or null before the first one. release() drops the context, so
 * refresh() must not run after it.
 */
package jp.pelvinor.ssn.kama.ja.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {
    private Context context;

    private WindowManager windowManager;

    private int screenWidth;
    private int screenHeight;

    private float xdpi;
    private float ydpi;
    private float density;
    private float scaledDensity;

    private String model;
    private String osVersion;

    private int sdkVersion;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * APIレベルが14以上かを返す
     *
     * @param apilevel
     * @return boolean
     */
    public static boolean isApiLevelAtLeast(int apilevel) {
        // Compares the argument with ICE_CREAM_SANDWICH (14), not with the running device: 13
        // gives false, while 14 or 21 gives true.
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH <= apilevel;
    }

    /**
     * 情報を再取得する
     */
    public void refresh() {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // Pixel sizes of the default display as reported at this call, so they follow the
        // orientation that is current when refresh() runs.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        xdpi = metrics.xdpi;
        ydpi = metrics.ydpi;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;

        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * 現在のコンテキストをクリア
     */
    public void release() {
        context = null;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public float getDensity() {
        return this.density;
    }

    public String getModel() {
        return this.model;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public int getSdkVersion() {
        return this.sdkVersion;
    }
}
