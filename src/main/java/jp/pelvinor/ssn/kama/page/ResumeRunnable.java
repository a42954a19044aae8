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
        this.owner.owner.page.setActiveSlot(0);
        this.owner.owner.page.startScene("mm0010");
    }
}
