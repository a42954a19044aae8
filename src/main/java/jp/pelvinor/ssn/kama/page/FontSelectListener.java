/*
 * Applies the font picked in a radio group to the preview text and saves the button's label under
 * Config_Font. The two bundled fonts are unpacked from zipped assets on first use and then loaded
 * from the app's files directory. The names sans-serif and serif map to system typefaces, and any
 * other name keeps the sans-serif default.
 */
package jp.pelvinor.ssn.kama.page;

import android.graphics.Typeface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.pelvinor.ssn.kama.ja.util.FileUtils;

class FontSelectListener implements RadioGroup.OnCheckedChangeListener {

	final ConfigDisplaySetupActivity activity;

	FontSelectListener(ConfigDisplaySetupActivity activity) { this.activity = activity; }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton selected = (RadioButton) activity.findViewById(checkedId);
		// The listener acts only when the button it looks up is checked.
		if (selected.isChecked()) {
			String label = activity.fontLabel(checkedId);
			String type = activity.fontFileName(checkedId);
			Typeface font = Typeface.SANS_SERIF;
			if (type.equals("t3hmmsk")) {
				// fontLoaded[0] tracks t3hmmsk and fontLoaded[1] tracks t3gothmk, so each asset is
				// unpacked at most once per activity instance.
				if (!activity.fontLoaded[0]) {
					FileUtils.extractAssetIfMissing(activity.getApplicationContext(),
							"font/t3hmmsk.zip", "ttf");
					activity.fontLoaded[0] = true;
				}
				// The path is filesDir + "/" + type + ".ttf", for example files/t3hmmsk.ttf.
				font = Typeface.createFromFile(
						activity.getApplicationContext().getFilesDir().toString() +
						"/" + type + ".ttf");
			} else if (type.equals("t3gothmk")) {
				if (!activity.fontLoaded[1]) {
					FileUtils.extractAssetIfMissing(activity.getApplicationContext(),
							"font/t3gothmk.zip", "ttf");
					activity.fontLoaded[1] = true;
				}
				font = Typeface.createFromFile(
						activity.getApplicationContext().getFilesDir().toString() +
						"/" + type + ".ttf");
			} else if (type.equals("sans-serif")) {
				font = Typeface.SANS_SERIF;
			} else if (type.equals("serif")) {
				font = Typeface.SERIF;
			}
			activity.previewText.setTypeface(font);
			activity.displaySettings.saveString("Config_Font", label);
		}
	}
}
