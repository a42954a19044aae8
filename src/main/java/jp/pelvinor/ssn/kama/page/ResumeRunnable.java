package jp.pelvinor.ssn.kama.page;

/**
 * Starts the story over as at a new game: the background brightness back at 1, the history
 * emptied (names and flags kept), slot 0 active, then scene mm0010.
 */
class ResumeRunnable implements Runnable {
    final PageFadeRunnable owner;

    ResumeRunnable(PageFadeRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KMPageActivity page = this.owner.owner.page;
        if (page.bgRenderer != null) {
            for (int i = 0; i < 3; i++) {
                page.bgRenderer.getSprite(i).setBrightness(1.0f);
            }
        }
        page.saveData.history.clear();
        page.saveData.historyIndex = -1;
        page.setActiveSlot(0);
        page.startScene("mm0010");
    }
}
