/*
 * Is handed a JsBridge and works on its page activity, reading the bridge's jumpTarget,
 * lastArgument and context. The steps run in a fixed order on the calling thread: leave callback,
 * slot and page advance, navigator bookkeeping, save, preload, an optional scene start and the
 * background. Then come a posted branch replay and, unless navigateSlot returned 1, flag setup for
 * the active slot.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import jp.pelvinor.ssn.kama.ja.pages.PlistParser;
import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;

/**
 * Performs the name-input page jump. It moves to jumpTarget, resets both "_inp" counters,
 * saves progress, preloads the next page, and one second later replays the branch call in the web
 * view.
 */
class NameInputJumpRunnable implements Runnable {

	final KMPageActivity.JsBridge host;

	NameInputJumpRunnable(KMPageActivity.JsBridge host) { this.host = host; }

	@Override
	public void run() {
		// Cleared before leaving, so the script's leave callback sees a forward move.
		host.page.backButtonFlags = false;
		host.page.getActiveWebView().loadUrl("javascript:Android.callbackEvalJs(window.km.leaveFromProg(1));");
		host.page.advanceSlot();
		host.page.logDebug("@a@a[inp]");
		host.page.setNextPage(host.jumpTarget, true);
		host.page.logDebug("@@@@[INP]");
		if (host.page.debugToast) {
			Toast msg = Toast.makeText(host.context.getApplicationContext(), host.page.currentPage + " >>>> " + host.page.nextPage, Toast.LENGTH_SHORT);
			msg.setGravity(Gravity.CENTER, 0, 0);
			msg.show();
		}
		host.page.advancePage(host.jumpTarget);
		// The result is kept until the end of run; navigateSlot is called after advancePage, with
		// whatever slot is active at that point.
		int jumpStar = host.page.navigateSlot(host.jumpTarget, host.page.getActiveSlot());
		host.page.pageNavigator.addPage(host.jumpTarget, true, true, false);
		host.page.pageNavigator.markAction("_inp", 0, 100000);
		host.page.pageNavigator.commitAction("_inp", 0, 100000);
		// Saved after the page and navigator updates above, so the save sees the jump.
		host.page.saveProgress();
		if (host.page.getNextPage() != null) {
			// Any preloader already held is cancelled before the field is overwritten with the one
			// for the new next page.
			if (host.page.pagePreloader != null) {
				host.page.pagePreloader.cancel();
			}
			host.page.pagePreloader = host.page.new PagePreloader(host.page.getNextPage(), host.page.getNextSlot(), 500);
			host.page.pagePreloader.schedule();
		}
		// Splitting on parentheses leaves the argument list in split[1], so lastArgument must
		// contain "(". For transitionBranch(a,b,'x'), split2[2] is 'x', and its quotes are
		// stripped below.
		String[] split = host.lastArgument.split("\\(|\\)");
		String[] split2 = split[1].split(",");
		// Only a pure transitionBranch call starts a scene. That call needs at least three
		// arguments.
		if (host.lastArgument.indexOf("altBranch") == -1 && host.lastArgument.indexOf("fltBranch") == -1 && host.lastArgument.indexOf("transitionBranch") != -1) {
			String nextScenario = split2[2].replaceAll("\"|'", "");
			host.page.startScene(nextScenario);
		}
		if (host.jumpTarget != null) {
			// The page's entry is looked up in saveData.loadMap under the jump target.
			String[] array = PlistParser.getArray(host.page.saveData.loadMap, host.jumpTarget);
			// Missing page data falls back to black00.jpg. When the data exists, branchIndex must
			// be a valid index into the array.
			String nextBg = array != null ? array[host.page.branchIndex] : "black00.jpg";
			host.page.setSlotBackground(nextBg, host.page.getNextSlot());
		}
		// new Handler() binds to the calling thread's looper, so run must be called on a thread
		// that has one.
		new Handler().postDelayed(new BranchScriptRunnable(this), 1000L);
		// A navigateSlot result of 1 skips flag initialisation for the active slot.
		if (jumpStar != 1) {
			// Runs now, before the branch replay posted above fires a second later.
			ScriptFlags.init(host.page.getActiveSlot(), host.page.getActiveWebView(), host.page.saveData);
		}
	}
}
