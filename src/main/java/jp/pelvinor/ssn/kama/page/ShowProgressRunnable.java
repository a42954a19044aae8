/*
 * Asks the page activity to show its managed dialog 0.
 */
package jp.pelvinor.ssn.kama.page;

class ShowProgressRunnable
implements Runnable {
    final KMPageActivity.JsBridge owner;

    ShowProgressRunnable(KMPageActivity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.page.showDialog(0);
    }
}
