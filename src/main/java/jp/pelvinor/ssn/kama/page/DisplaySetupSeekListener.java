/*
 * Applies a display-setup seek bar's value to the activity's preview only when the user releases
 * the thumb, since the progress and start-tracking callbacks do nothing. The background bar sets
 * the preview image's alpha, the character bar sets the preview text's alpha and the size bar sets
 * the preview text's size. After that, the raw progress is saved under a key that the activity
 * derives from the bar's id.
 */
package jp.pelvinor.ssn.kama.page;

import android.widget.SeekBar;

import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;

class DisplaySetupSeekListener
implements SeekBar.OnSeekBarChangeListener {
    final ConfigDisplaySetupActivity activity;

    DisplaySetupSeekListener(ConfigDisplaySetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float alpha;
        int sbId = seekBar.getId();
        if (sbId == R.id.Config_DisplaySetup_seekBar_Background) {

            // Progress is divided by 100, so a progress of 50 gives an alpha of 0.5.
            alpha = (float)seekBar.getProgress()/100;
            // Any value at or above 1.0 is replaced by 0.9999, so a full bar never passes exactly
            // 1 to setAlpha.
            alpha = (alpha >= 1.0f) ? 0.9999f : alpha;
            ViewAnimationHelper.setAlpha(this.activity.previewImage, alpha);

        } else if (sbId == R.id.Config_DisplaySetup_seekBar_Character) {
            alpha = 0.2f;
            // Maps progress onto the range from 0.2 upward, so the preview text never becomes
            // fully transparent. For example, progress 50 gives 0.2 + 0.5 × 0.8 = 0.6, and
            // progress 0 stays at 0.2.
            alpha = alpha + ((float)seekBar.getProgress()/100) * (1.0f-alpha);
            alpha = (alpha >= 1.0f) ? 0.9999f : alpha;
            ViewAnimationHelper.setAlpha(this.activity.previewText, alpha);

        } else if (sbId == R.id.Config_DisplaySetup_seekBar_Size) {
            float fontSize = GameSettings.toFontSize(seekBar.getProgress());
            this.activity.previewText.setTextSize(fontSize);
        }
        // The save runs for every bar that reaches this listener, including ids that none of the
        // branches above matched.
        this.activity.displaySettings.saveInt(
                this.activity.seekBarKey(seekBar.getId()),
                seekBar.getProgress());
    }
}
