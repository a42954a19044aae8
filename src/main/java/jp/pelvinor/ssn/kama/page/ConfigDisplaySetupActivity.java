/*
 * Loads GameSettings and shows a preview whose image alpha, text alpha and text size follow the
 * saved values. It then wires the three seek bars to one DisplaySetupSeekListener and the font
 * group to a FontSelectListener, both given this activity. The activity's package-visible fields
 * and helpers map a view id to its settings key, stored label or font name.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;

/**
 * 表示設定画面: background and character density, text size and font, with a preview.
 */
public class ConfigDisplaySetupActivity extends Activity {
	GameSettings displaySettings;
	ImageView previewImage;
	TextView previewText;
	// t3hmmsk and t3gothmk are unzipped at most once per instance.
	final boolean[] fontLoaded = new boolean[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_display_setup);
		displaySettings = GameSettings.getInstance(getApplicationContext());
		displaySettings.load();
		previewImage = (ImageView) findViewById(R.id.Config_DisplaySetup_imageView_Preview);
		previewText = (TextView) findViewById(R.id.Config_DisplaySetup_textView_Preview);
		// Alpha is set on the view property with no animation, so the preview opens at the saved
		// density.
		ViewAnimationHelper.setAlpha(previewImage, displaySettings.getBackgroundAlpha());
		ViewAnimationHelper.setAlpha(previewText, displaySettings.getCharacterAlpha());
		previewText.setTextSize(displaySettings.getFontSize());

		DisplaySetupSeekListener seekListener = new DisplaySetupSeekListener(this);
		int[] bars = {R.id.Config_DisplaySetup_seekBar_Background,
				R.id.Config_DisplaySetup_seekBar_Character, R.id.Config_DisplaySetup_seekBar_Size};
		// values line up with bars by position. Each progress is set before the listener is
		// attached, so these starting values are not reported to it.
		int[] values = {displaySettings.getBackground(), displaySettings.getCharacter(),
				displaySettings.getSize()};
		for (int i = 0; i < bars.length; i++) {
			SeekBar bar = (SeekBar) findViewById(bars[i]);
			bar.setProgress(values[i]);
			bar.setOnSeekBarChangeListener(seekListener);
		}

		// The button whose label is the saved font is checked, which also sets the preview font.
		RadioGroup fonts = (RadioGroup) findViewById(R.id.Config_DisplaySetup_radioGroup_Font);
		// Attached before the loop, unlike the seek bars, so the check below is reported. If no
		// label matches, nothing is checked and the preview keeps its default font.
		fonts.setOnCheckedChangeListener(new FontSelectListener(this));
		for (int i = 0; i < fonts.getChildCount(); i++) {
			RadioButton button = (RadioButton) fonts.getChildAt(i);
			if (button.getText().toString().equals(displaySettings.getFont())) {
				fonts.check(button.getId());
			}
		}
	}

	/** The GameSettings key a seek bar stores under. */
	String seekBarKey(int id) {
		if (id == R.id.Config_DisplaySetup_seekBar_Background) {
			return "Config_Background";
		} else if (id == R.id.Config_DisplaySetup_seekBar_Character) {
			return "Config_Character";
		}
		// Any other id, including an unknown one, falls back to the size key.
		return "Config_Size";
	}

	/** The label stored under Config_Font, as GameSettings.getFontFamily reads it. */
	String fontLabel(int id) {
		return ((RadioButton) findViewById(id)).getText().toString();
	}

	/** The font file or family, held in the radio button's tag. */
	String fontFileName(int id) {
		// A button with no tag gives null; a tag that is not a String fails the cast.
		return (String) findViewById(id).getTag();
	}
}
