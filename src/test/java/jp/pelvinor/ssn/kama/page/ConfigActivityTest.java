/*
 * Robolectric tests of the two settings screens against GameSettings. Each test changes controls
 * as a user would, then reloads the stored settings to check what was written. For the display
 * screen it also checks the preview's text size and alphas.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.pelvinor.ssn.kama.ja.settings.GameSettings;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
	private GameSettings settings;

	// GameSettings is a process-wide singleton: each test starts from the defaults and leaves them.
	@Before
	@After
	public void reset() {
		settings = GameSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.clearAll();
	}

	/**
	 * Moving a SeekBar in code doesn't call onStopTrackingTouch, so the listener's release
	 * callback is called directly, as a finger lift would.
	 */
	private static void release(SeekBar bar, int value) {
		bar.setProgress(value);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void seekBarsStartAtSavedValuesAndStoreTheReleasedValueWithPreview() {
		// Stored before the activity is built, so the bar starts at 90 and the preview text size
		// is 25.
		settings.saveInt("Config_Size", 90);
		ConfigDisplaySetupActivity a = Robolectric.buildActivity(ConfigDisplaySetupActivity.class).setup().get();
		SeekBar size = a.findViewById(R.id.Config_DisplaySetup_seekBar_Size);
		assertEquals(90, size.getProgress());
		assertEquals(25f, a.previewText.getTextSize(), 0.05f);

		release(size, 50);
		release((SeekBar) a.findViewById(R.id.Config_DisplaySetup_seekBar_Character), 50);
		release((SeekBar) a.findViewById(R.id.Config_DisplaySetup_seekBar_Background), 100);
		// Size 50 gives a text size of 21.9, character 50 a text alpha of 0.6 and background 100
		// an image alpha of 0.9999, each within a small tolerance.
		assertEquals(21.9f, a.previewText.getTextSize(), 0.05f);
		assertEquals(0.6f, a.previewText.getAlpha(), 0.001f);
		assertEquals(0.9999f, a.previewImage.getAlpha(), 0.00001f);

		// Rereads stored values, so the checks below see what was written rather than only
		// in-memory state.
		settings.load();
		assertEquals(50, settings.getSize());
		assertEquals(50, settings.getCharacter());
		assertEquals(100, settings.getBackground());
	}

	@Test
	public void pickingGothicStoresItsLabelAndUnzipsItsFont() {
		ConfigDisplaySetupActivity a = Robolectric.buildActivity(ConfigDisplaySetupActivity.class).setup().get();
		RadioGroup fonts = a.findViewById(R.id.Config_DisplaySetup_radioGroup_Font);
		// The saved default, 明朝, starts checked.
		assertEquals(R.id.Config_DisplaySetup_radio_Mincho, fonts.getCheckedRadioButtonId());

		a.findViewById(R.id.Config_DisplaySetup_radio_Gothic).performClick();
		settings.load();
		// The stored font is the label of the checked button, and its family names the font file
		// unzipped into the files directory.
		assertEquals("ゴシック", settings.getFont());
		assertEquals("t3gothmk", settings.getFontFamily());
		assertTrue(new File(a.getFilesDir(), "t3gothmk.ttf").length() > 0);
	}

	@Test
	public void pageDirectionAndViolenceChoicesReachTheReaderSettings() {
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		a.findViewById(R.id.Config_radio_Right).performClick();
		a.findViewById(R.id.Config_radio_Blur).performClick();

		settings.load();
		// Right-hand page direction is stored as -1 and the Blur choice as violence level 1.
		assertEquals(-1, settings.getPageDirection());
		assertEquals(1, settings.getViolenceLevel());

		// Opened again, the screen shows what was saved.
		a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		RadioGroup violence = a.findViewById(R.id.Config_radioGroup_Violence);
		assertEquals(R.id.Config_radio_Blur, violence.getCheckedRadioButtonId());
	}

	@Test
	public void languageIsAppliedAndSoundStoredAndDisplaySetupOpens() {
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		a.findViewById(R.id.Config_radio_English).performClick();
		// Picking a language applies at once: GameSettings' static language and the application's
		// locale change without a reload.
		assertEquals("English", GameSettings.getLanguage());
		assertEquals(Locale.ENGLISH, ((KMApplication) a.getApplication()).getLocale());

		release((SeekBar) a.findViewById(R.id.Config_seekBar_Sound), 30);
		settings.load();
		// The sound bar's 30 is stored as a volume of 0.3.
		assertEquals(0.3f, settings.getSoundVolume(), 0.001f);

		a.findViewById(R.id.Config_button_DisplaySetup).performClick();
		assertEquals(ConfigDisplaySetupActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
