/*
 * Fades the page out. When a background renderer exists, it zeroes the brightness and height scale
 * of the active, next and previous sprites. It then fades the active web view from animStartValue
 * to 0 over 3000. It posts ResumeRunnable for 3000 later and saves progress immediately, without
 * waiting for the fade.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Handler;

import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.graphics.ModelTransform;

class PageFadeRunnable implements Runnable {
    final KMPageActivity.JsBridge owner;

    PageFadeRunnable(KMPageActivity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 各スロットの拡大率を0にする。
        if (owner.page.bgRenderer != null) {
            ModelTransform mt;

            mt = owner.page.bgRenderer.getSprite(owner.page.getActiveSlot());
            mt.setBrightness(0.0f);
            mt.setHeightScale(0.0f);

            mt = owner.page.bgRenderer.getSprite(owner.page.getNextSlot());
            mt.setBrightness(0.0f);
            mt.setHeightScale(0.0f);

            mt = owner.page.bgRenderer.getSprite(owner.page.getPrevSlot());
            mt.setBrightness(0.0f);
            mt.setHeightScale(0.0f);
        }

        // The fade's 3000 matches the delay posted below, so the restart begins as the fade ends.
        ViewAnimationHelper.animateAlpha(owner.page.getActiveWebView(),
                owner.page.animStartValue, 0, 3000, 0);

        // new Handler() binds to the calling thread's looper, so this runnable must run on a
        // thread that has one.
        new Handler().postDelayed(new ResumeRunnable(this), 3000);
        owner.page.saveProgress();
    }
}
