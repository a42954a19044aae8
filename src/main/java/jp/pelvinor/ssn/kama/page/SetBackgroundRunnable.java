/*
 * Sets the active web view's background to the drawable whose name is the key without its
 * extension. For example, black00.jpg is looked up as black00, and the id that ResourceLoader
 * returns is passed straight to setBackgroundResource.
 */
package jp.pelvinor.ssn.kama.page;

import jp.pelvinor.ssn.kama.ja.util.FileUtils;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

class SetBackgroundRunnable implements Runnable {
    final KMPageActivity.JsBridge owner;
    private final String key;

    SetBackgroundRunnable(KMPageActivity.JsBridge owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        String shortKey = FileUtils.stripExtension(key);

        int res = ResourceLoader.getDrawableId(
                owner.page.getApplicationContext(), shortKey);
        owner.page.getActiveWebView().setBackgroundResource(res);
    }
}
