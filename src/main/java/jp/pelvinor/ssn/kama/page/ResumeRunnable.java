package jp.pelvinor.ssn.kama.page;

/**
 * Makes slot 0 active, then starts scene mm0010.
 */
class ResumeRunnable implements Runnable {
    final PageFadeRunnable owner;

    ResumeRunnable(PageFadeRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KMPageActivity.setActiveSlot(this.owner.owner.page, 0);
        KMPageActivity.startScene(this.owner.owner.page, "mm0010");
    }
}
