/*
 * A plain mutable pair that keeps a jump-screen button together with the PageInfo its click should
 * open.
 */
package jp.pelvinor.ssn.kama.ja.View;

import android.widget.ImageButton;

import jp.pelvinor.ssn.kama.ja.pages.PageInfo;

/**
 * A jump screen thumbnail and the chapter it opens (null for a spacer).
 */
public class ThumbHolder {
	public ImageButton button;
	public PageInfo info;

	public ThumbHolder(ImageButton button, PageInfo info) {
		this.button = button;
		this.info = info;
	}
}
