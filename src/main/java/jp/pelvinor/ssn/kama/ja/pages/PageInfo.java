/*
 * An immutable value that PageListBuilder builds from a history position and the scenario entry;
 * fillChars puts the reader's names into the title.
 */
package jp.pelvinor.ssn.kama.ja.pages;

/**
 * A scenario page as the title lists show it: its history position, its chapter title (null on a
 * page that starts no chapter) and its background name without extension.
 */
public class PageInfo {
	private final int index;
	private final String title;
	private final String background;

	public PageInfo(int index, String title, String background) {
		this.index = index;
		this.title = title;
		this.background = background;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getBackground() {
		return background;
	}

	/** The title with name1 and name2 in place of its %1$s and %2$s. */
	public String fillChars(String name1, String name2) {
		// A null title makes String.format throw, so only titled pages belong here.
		return String.format(title, name1, name2);
	}
}
