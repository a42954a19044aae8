/*
 * Dispatches clicks on the jump screen. Share sends the Tweet_HashTag text through ACTION_SEND,
 * and option, back-to-title and save open their activities. Back and thumbnail clicks lock
 * navigation, run a delayed command ("back" or "jump") and animate the layout over 500 ms.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.view.View;

import jp.pelvinor.ssn.kama.ja.View.ThumbHolder;
import jp.pelvinor.ssn.kama.ja.pages.PageInfo;

/**
 * Handles the jump screen's buttons and thumbnails. navigationLocked blocks every navigation
 * until it is cleared.
 */
class JumpPageClickListener implements View.OnClickListener {

	final KMPageJumpActivity activity;

	JumpPageClickListener(KMPageJumpActivity activity) { this.activity = activity; }

	@Override
	public void onClick(View v) {
		int button;
		button = v.getId();
		if (button == R.id.pageJump_imageButton_share) {
			if (!activity.navigationLocked) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.Tweet_HashTag));
				activity.startActivity(intent);
			}
		} else if (button == R.id.pageJump_imageButton_option) {
			if (!activity.navigationLocked) {
				Intent intent = new Intent(activity.getApplicationContext(), ConfigActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity and
				// finishes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		} else if (button == R.id.pageJump_imageButton_backTitle) {
			if (!activity.navigationLocked) {
				Intent intent = new Intent(activity.getApplicationContext(), KMTitleActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		} else if (button == R.id.pageJump_imageButton_save) {
			if (!activity.navigationLocked) {
				Intent intent = new Intent(activity.getApplicationContext(), KMSaveActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		} else if (button == R.id.pageJump_imageButton_dummy) {
		} else if (button == R.id.pageJump_imageButton_back) {
			if (!activity.navigationLocked) {
				// The lock is set before the command runs, so further taps during the 500 ms
				// layout animation are ignored.
				activity.navigationLocked = true;
				activity.runDelayedCommand("back");
				activity.animateLayout(500);
			}
		}
		// This thumbnail scan runs after the button checks for every click, and it matches the
		// clicked view by identity.
		for (int i = 0; i < activity.thumbItems.size(); i++) {
			ThumbHolder wrapper = activity.thumbItems.get(i);
			if (v == wrapper.button && wrapper != null) {
				PageInfo info = wrapper.info;
				if (info != null) {
					if (!activity.navigationLocked) {
						// The chosen page's index is saved before the lock is set and the jump
						// command is issued.
						activity.saveData.jumpIndex = info.getIndex();
						activity.navigationLocked = true;
						activity.runDelayedCommand("jump");
						activity.animateLayout(500);
					}
				}
			}
		}
	}
}
