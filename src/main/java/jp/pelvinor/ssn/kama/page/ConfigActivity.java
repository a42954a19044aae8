/*
 * Binds three radio groups and a seek bar to GameSettings. onCreate loads the settings, checks the
 * saved choices and only then attaches the listeners, after which each change is saved at once.
 * Radio changes store the chosen button's label. The volume is stored as its 0..100 progress when
 * the drag ends, and the button opens the display setup screen.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import jp.pelvinor.ssn.kama.ja.settings.GameSettings;
import jp.pelvinor.ssn.kama.ja.util.AppConfig;

/**
 * オプション画面: page direction, violence, sound volume and language, each stored as the text of
 * its button (GameSettings' own strings), and the way to the display setup.
 */
public class ConfigActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private GameSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		settings = GameSettings.getInstance(getApplicationContext());
		settings.load();

		// A page direction of -1 selects the second button; any other value selects the first.
		checkChild(R.id.Config_radioGroup_PageDirection, settings.getPageDirection() == -1 ? 1 : 0);
		checkChild(R.id.Config_radioGroup_Violence, settings.getViolenceLevel());
		checkChild(R.id.Config_radioGroup_Language, settings.getLanguageIndex());

		SeekBar sound = (SeekBar) findViewById(R.id.Config_seekBar_Sound);
		// The volume is kept as a 0..1 fraction: 0.5 shows as progress 50.
		sound.setProgress(Math.round(settings.getSoundVolume() * 100));
		sound.setOnSeekBarChangeListener(this);
		findViewById(R.id.Config_button_DisplaySetup).setOnClickListener(this);
	}

	/** Checks the button at index before listening, so opening the screen saves nothing. */
	private void checkChild(int groupId, int index) {
		RadioGroup group = (RadioGroup) findViewById(groupId);
		// The index must be a child position in the group, or getChildAt returns null and this
		// line throws.
		group.check(group.getChildAt(index).getId());
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String value = ((RadioButton) findViewById(checkedId)).getText().toString();
		if (group.getId() == R.id.Config_radioGroup_PageDirection) {
			settings.saveString("Config_PageDirection", value);
		} else if (group.getId() == R.id.Config_radioGroup_Violence) {
			settings.saveString("Config_Violence", value);
		} else {
			settings.saveLanguage(value);
			// The new language is applied to the app at once only in a package whose packageLang
			// meta-data is global.
			if ("global".equals(AppConfig.getMetaData(this, "packageLang"))) {
				AppConfig.applyLanguage(getApplicationContext(), (KMApplication) getApplication());
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saved only when the drag ends, not on every step.
		settings.saveInt("Config_Sound", seekBar.getProgress());
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getApplicationContext(), ConfigDisplaySetupActivity.class));
	}
}
