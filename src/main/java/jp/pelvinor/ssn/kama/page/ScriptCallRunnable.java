/*
 * Turns owner.lastArgument into a javascript: URL on window and loads it into the active web view.
 */
package jp.pelvinor.ssn.kama.page;

class ScriptCallRunnable
implements Runnable {
    final PageTransitionRunnable owner;

    ScriptCallRunnable(PageTransitionRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String[] ss = this.owner.owner.lastArgument.split("(\"|')");
        StringBuilder sb = new StringBuilder();

        // Splitting on quote characters puts quoted text at odd indexes, and each such piece is
        // wrapped as "\"…\"". For example, f(1,'a') becomes f(1,"\"a\""), so the script receives a
        // string that contains the quote marks.
        for (int i = 0; i < ss.length; i++) {
            if ((i % 2) == 1) {
                sb.append("\"\\\"").append(ss[i]).append("\\\"\"");
            } else {
                sb.append(ss[i]);
            }
        }

        String src = "javascript:window." + sb.toString();
        this.owner.owner.page.getActiveWebView().loadUrl(src);
    }
}
