/*
 * Reads and writes the game's options in the app's default SharedPreferences through one shared
 * instance, and turns stored numbers and strings into the values the game uses: alphas, volume,
 * font size and family, and direction, violence and language indices. load copies the stored
 * values into static fields, falling back on the same defaults that restoreDefaults writes. The
 * getters only read those fields, so load must run before them, since the string getters call
 * equals on the fields. Save and remove methods commit at once but leave the static fields
 * unchanged, except saveLanguage. toFontSize, getPackageLanguageIndex and getTypeface work without
 * an instance.
 */
package jp.pelvinor.ssn.kama.ja.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import jp.pelvinor.ssn.kama.page.R;
import jp.pelvinor.ssn.kama.ja.util.AppConfig;
import jp.pelvinor.ssn.kama.ja.util.FileUtils;

/**
 * 設定値の取得
 */
public class GameSettings {
	// アプリ起動コンテキスト
	private final Context context;
	// プリファレンス
	private final SharedPreferences preferences;

	private static GameSettings instance = null;

	// 設定値
	static private int background;
	/**
	 * Held statically, so every caller and the static language accessors share them; they stay 0
	 * or null until load runs.
	 */
	static private int character;
	static private int size;
	static private String font;
	static private String pageDirection;
	static private int sound;
	static private String violence;
	static private String language;

	// コンストラクタ
	private GameSettings(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creates the instance on the first call with a non-null context. A null context on the first
	 * call returns null, and once the instance exists, later contexts are ignored.
	 */
	public static GameSettings getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				instance = new GameSettings(context);
			}
		}
		return instance;
	}

	/**
	 * テキストのフォントサイズ（ピクセル）
	 *
	 * @param settingValue : 文字サイズの設定値
	 * @return ピクセル値
	 */
	public static float toFontSize(int settingValue) {
		// Maps the stored size to 18–25: divide by 10, clamp to 0–9, scale to 0–1, then compute 18
		// + 7n. Example: 50 → 5 → 0.556 → about 21.9; 100 → 10, clamped to 1 → 25; negative values
		// give 18.
		float n = settingValue / 10.0f;
		if (n>=0) {
			if (n<=9) {
				n = n / 9.0f; // nをn/9に変換(0-9[整数]→0-1[小数])
			} else {
				n = 1.0f;
			}
		} else {
			n = 0.0f;
		}
		return n*(25-18) + 18;
	}

	public static int getPackageLanguageIndex(Context con) {

		String str = AppConfig.getMetaData(con, "packageLang");
		int index = 0;

		// "zh" and any unlisted value also give 0, so only "en" yields 1.
		if (str.equals("global")||str.equals("ja")) {
			index = 0;
		} else if (str.equals("en")) {
			index = 1;
		} else if (str.equals("zh")) {
			index = 0;
		}
		return index;
	}
	
	/**
	 * 文字列リソース型
	 * @param id
	 * @return
	 */
	private String getResourceString(int id) {
		return getContext().getString(id);
	}


	/**
	 * フォント読み込み
	 * ローカルフォントを取得して返す。
	 */

    public static Typeface getTypeface(Context c) {
        String str = AppConfig.getMetaData(c, "packageLang");
        Typeface ret = Typeface.SERIF;
        // 日本語は日本語用フォントを使う
        if (str.equals("global")||str.equals("ja")) {
            // Both font archives are extracted when missing, but only t3hmmsk becomes the
            // Typeface; an unlisted language keeps SERIF.
            FileUtils.extractAssetIfMissing(c, "font/" + "kmhanaa" + ".zip", "ttf");
            FileUtils.extractAssetIfMissing(c, "font/" + "t3hmmsk" + ".zip", "ttf");
            String filename = c.getFilesDir().toString() + "/" + "t3hmmsk" + ".ttf";
            ret = Typeface.createFromFile(filename);
        }
        // 英語と中国語は標準フォントを使う
        else if (str.equals("en")) {
           ret = Typeface.SERIF;
        }
        else if (str.equals("zh")) {
            ret = Typeface.SANS_SERIF;
        }

        return ret;
    }

	public static void setLanguage(String language) {
		GameSettings.language = language;
	}

	public static String getLanguage() {
		return language;
	}

	/**
	 * Contextの取得
	 * @return
	 */
	private Context getContext() {
		return context;
	}

	/**
	 * プリファレンスの取得
	 * @return
	 */
	private SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * 指定のキーが有効かチェック
	 */
	public Boolean getBoolean(String key) {
		// A missing key reads as false.
		return getPreferences().getBoolean(key, false);
	}

	/**
	 * 設定ファイル初期化
	 * デフォルト値書き込み
	 */
	public void restoreDefaults() {
		// Writes the same defaults that load falls back on, using commit so the write finishes
		// before returning. Config_Language is not written, so a saved language survives a reset.
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("Config_Background", 70);
		editor.putInt("Config_Character", 100);
		editor.putInt("Config_Size", 50);
		editor.putString("Config_Font", getResourceString(R.string.ConfigFont_Mincho));
		editor.putString("Config_PageDirection", getResourceString(R.string.ConfigPageDirection_Left));
		editor.putInt("Config_Sound", 100);
		editor.putString("Config_Violence", getResourceString(R.string.ConfigViolence_Normal));

		// ここ以降は開発用の設定
		editor.putString("debug_didbuy", "セーブデータに従う");
		editor.putBoolean("debug_BackgroundTranslate", false);
		editor.putBoolean("debug_GpuForceEnable", false);

		editor.putBoolean("debug_CssTest", false);
		editor.putBoolean("debug_CssForceDisable", false);
		editor.putBoolean("debug_HtmlAsync", false);
		editor.putBoolean("debug_HtmlFromAssets", false);


		editor.commit();
	}

	/**
	 * int値保存
	 * @param key
	 * @param value
	 */
	public void saveInt(String key, int value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 文字列保存
	 * @param key
	 * @param value
	 */
	public void saveString(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 設定ファイル読み込み
	 */
	public void load() {
		SharedPreferences preferences = getPreferences();
		// Each missing key takes the default that restoreDefaults writes; language falls back to
		// the Japanese resource string.
		background = preferences.getInt("Config_Background", 70);
		character = preferences.getInt("Config_Character", 100);
		size = preferences.getInt("Config_Size", 50);
		font = preferences.getString("Config_Font", getResourceString(R.string.ConfigFont_Mincho));
		pageDirection = preferences.getString("Config_PageDirection", getResourceString(R.string.ConfigPageDirection_Left));
		sound = preferences.getInt("Config_Sound", 100);
		violence = preferences.getString("Config_Violence", getResourceString(R.string.ConfigViolence_Normal));
		language = preferences.getString("Config_Language", getResourceString(R.string.ConfigLanguage_Japanese));
	}

	/**
	 * プリファレンスからキーを削除
	 *
	 * @param key
	 */
	public void removeKey(String key) {
		getPreferences().edit().remove(key).commit();
	}

	/**
	 * プリファレンスファイル自体のキーをすべて削除
	 */
	public void clearAll() {
		// Clears only the file; the static fields keep their loaded values until load runs again.
		getPreferences().edit().clear().commit();
	}

	/**
	 * 背景濃度取得
	 * @return
	 */
	public int getBackground() {
		return background;
	}

	public void saveLanguage(String newLang) {
		// Updates the static copy as well as the stored value, so getLanguageIndex sees the change
		// without another load.
		GameSettings.setLanguage(newLang);
		saveString("Config_Language", newLang);
	}

	/**
	 * キャラクタ濃度取得
	 * @return
	 */
	public int getCharacter() {
		return character;
	}

	/**
	 * 文字サイズ設定取得
	 * @return
	 */
	public int getSize() {
		return size;
	}

	/**
	 * フォント設定文字列取得
	 * @return
	 */
	public String getFont() {
		return font;
	}

	/**
	 * 背景画像濃度取得
	 * （0-1で背景の濃度を取り扱う）
	 * @return
	 */
	public float getBackgroundAlpha() {
		// Example: the default 70 gives 0.7.
		return background / 100.0f;
	}

	/**
	 * キャラクタ画像濃度取得
	 * （0-1でキャラクタの濃度を取り扱う）
	 * @return
	 */
	public float getCharacterAlpha() {
		float CHARACTER_ALPHA_MIN = 0.2f;
		float CHARACTER_ALPHA_MAX = 1.0f;

		// Maps 0–100 onto 0.2–1.0: 0 → 0.2, 50 → 0.6, 100 → 1.0.
		return CHARACTER_ALPHA_MIN + (character / 100.0f) * (CHARACTER_ALPHA_MAX - CHARACTER_ALPHA_MIN);
	}

	/**
	 * 音量取得
	 * @return
	 */
	public float getSoundVolume() {
		return sound / 100.0f;
	}

	/**
	 * テキストのフォントサイズ（ピクセル）
	 *
	 * @return ピクセル値
	 */
	public float getFontSize() {
		return GameSettings.toFontSize(size);
	}

	/**
	 * テキストのフォントファミリ文字列
	 *
	 * @return フォントファミリ名
	 */
	public String getFontFamily() {
		String ret;
		// Compares against literal names rather than resource strings; any other value gives
		// sans-serif.
		if (font.equals("明朝")) {
			ret = "t3hmmsk";

		} else if (font.equals("ゴシック")) {
			ret = "t3gothmk";

		} else if (font.equals("Marion-Regular")) {
			ret = "serif";

		} else if (font.equals("Euphemia UCAS")) {
			ret = "sans-serif";

		} else {
			ret = "sans-serif";
		}
		return ret;
	}

	/**
	 * ユーザーが選択した字体を返す
	 * @return
	 */
	public int getFontIndex() {
		// Mincho and Marion-Regular give 0; every other value, including unknown ones, gives 1.
		int ret = 0;

		if (font.equals("明朝")) {
			ret = 0;

		} else if (font.equals("ゴシック")) {
			ret = 1;

		} else if (font.equals("Marion-Regular")) {
			ret = 0;

		} else if (font.equals("Euphemia UCAS")) {
			ret = 1;

		} else {
			ret = 1;
		}
		return ret;
	}

	/**
	 * テキストのページ送り方向
	 * 右に進むなら -1, 左なら +1
	 * @return
	 */
	public int getPageDirection() {
		int ret = 1;
		// Only a value equal to the Right string and not to the Left string gives -1, so any
		// unknown value keeps 1.
		if (pageDirection.equals(getResourceString(R.string.ConfigPageDirection_Left)) == false
				&& pageDirection.equals(getResourceString(R.string.ConfigPageDirection_Right))) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 暴力シーン非表示
	 *
	 * @return 0=表示, 1=ぼかす, 2=完全非表示
	 */
	public int getViolenceLevel() {
		int ret = 0;
		// An unmatched value falls through to 0.
		if (violence.equals(getResourceString(R.string.ConfigViolence_Normal))) {
			ret = 0;
		} else if (violence.equals(getResourceString(R.string.ConfigViolence_Blur))) {
			ret = 1;
		} else if (violence.equals(getResourceString(R.string.ConfigViolence_Nothing))) {
			ret = 2;
		}
		return ret;
	}

	/**
	 * 言語指定インデックスを返す
	 * Config_Language
	 * @return 0=日本語, 1=英語, 2=中国語
	 */
	public int getLanguageIndex() {
		int ret = 0;
		// A language matching none of the three resource strings also gives 0.
		if (language.equals(getResourceString(R.string.ConfigLanguage_Japanese))) {
			ret = 0;
		} else if (language.equals(getResourceString(R.string.ConfigLanguage_English))) {
			ret = 1;
		} else if (language.equals(getResourceString(R.string.ConfigLanguage_Chinese))) {
			ret = 2;
		}
		return ret;
	}
}
