/*
 * Moves the story to owner.jumpTarget. It loads the page into the hidden view, swaps views with
 * fades, asks the old page's script to leave and advances the slot and page state. It then records
 * the page and a "_hit" action, saves progress and schedules a 500 preload of any next page. It
 * parses lastArgument for a transition scenario and sets the next slot's background. Finally it
 * posts ScriptCallRunnable for 2400 later and initialises script flags unless navigateSlot
 * returned 1.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;
import jp.pelvinor.ssn.kama.ja.pages.PlistParser;

class PageTransitionRunnable implements Runnable {
    final KMPageActivity.JsBridge owner;
    private final String pageId;

    PageTransitionRunnable(KMPageActivity.JsBridge owner, String pageId) {
        this.owner = owner;
        this.pageId = pageId;
    }

    @Override
    public void run() {
        owner.page.loadSlotHtml(3, this.pageId);

        // Places the hidden view at x 0 with jumpIconTop as its top and a size of webViewWidth by
        // webViewHeight.
        owner.page.getHiddenWebView().layout(0,
                owner.jumpIconTop, 0 + owner.page.webViewWidth,
                owner.jumpIconTop + owner.page.webViewHeight);

        // Both fades run before advanceSlot, so they act on the views of the slots that are
        // current at this point.
        ViewAnimationHelper.animateAlpha(owner.page.getHiddenWebView(),
                0, owner.page.animStartValue, 1, 0);
        ViewAnimationHelper.animateAlpha(owner.page.getActiveWebView(),
                owner.page.animStartValue, 0, 600, 600);

        owner.page.backButtonFlags = false;
        // The old page's leave script runs on the active view before advanceSlot changes which
        // slot is active.
        owner.page.getActiveWebView().loadUrl("javascript:" +
                "Android.callbackEvalJs(window.km.leaveFromProg(1));");
        owner.page.advanceSlot();
        owner.page.logDebug("@a@a[hit]");

        owner.page.setNextPage(owner.jumpTarget, true);
        owner.page.logDebug("@@@@[HIT]");

        // 現在ページ >>>> 次ページ の表示。
        if (owner.page.debugToast) {
            Toast msg = Toast.makeText(owner.context.getApplicationContext(),
                    owner.page.currentPage + " >>>> " + owner.page.nextPage,
                    Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
        }

        owner.page.advancePage(owner.jumpTarget);
        int resumeState = owner.page.navigateSlot(
                owner.jumpTarget, owner.page.getActiveSlot());

        owner.page.pageNavigator.addPage(owner.jumpTarget, true, true, false);

        owner.page.pageNavigator.markAction("_hit", 0, 100000);
        owner.page.pageNavigator.commitAction("_hit", 0, 100000);

        // 再開用データの保存。
        owner.page.saveProgress();

        // 次に遷移するページがあるなら、プリロード開始。
        if (owner.page.getNextPage() != null) {
            // Any earlier preload is cancelled before a new one replaces it, so only one preloader
            // is scheduled at a time.
            if (owner.page.pagePreloader != null) {
                owner.page.pagePreloader.cancel();
            }

            owner.page.pagePreloader = owner.page.new PagePreloader(
                    owner.page.getNextPage(), owner.page.getNextSlot(), 500);
            owner.page.pagePreloader.schedule();
        }

        // Takes the text between the first pair of parentheses and splits it on commas. For
        // example, transitionBranch(a,b,'mm0020') gives ["a", "b", "'mm0020'"]. lastArgument must
        // contain "(" or index 1 does not exist.
        String[] szArgs = owner.lastArgument.split("\\(|\\)")[1].split(",");
        int altP = owner.lastArgument.indexOf("altBranch");
        int fltP = owner.lastArgument.indexOf("fltBranch");
        int tgP = owner.lastArgument.indexOf("transitionBranch");
        // A scenario is loaded only when transitionBranch appears and neither altBranch nor
        // fltBranch does. In the example above, the quotes are stripped from the third argument to
        // give mm0020.
        if (altP == -1 && fltP == -1 && tgP != -1) {
            String nextScenario = szArgs[2].replaceAll("\"|'", "");
            owner.page.loadScenarioInfo(nextScenario);
        }

        // 背景画像の設定。
        if (owner.jumpTarget != null) {
            // Picks the background for the current branchIndex from the jump target's plist array,
            // and falls back to black00.jpg when the target has no array.
            String[] array = PlistParser.getArray(owner.page.saveData.loadMap, owner.jumpTarget);
            String nextBg;
            if (array != null) {
                nextBg = array[owner.page.branchIndex];
            } else {
                nextBg = "black00.jpg";
            }
            owner.page.setSlotBackground(nextBg, owner.page.getNextSlot());
        }

        // 少し遅れてスクリプトを呼び出す。
        new Handler().postDelayed(new ScriptCallRunnable(this), 2400);

        // The flags are reset only when navigateSlot did not return 1.
        if (resumeState != 1) {
            ScriptFlags.init(owner.page.getActiveSlot(),
                    owner.page.getActiveWebView(),
                    owner.page.saveData);
        }
    }
}
