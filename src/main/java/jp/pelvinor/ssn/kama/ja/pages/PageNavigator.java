/*
 * Writes navigation into a shared PageData. addPage cuts the history after the current position,
 * inserts the new page and links it to the page before it. Action counts are kept in a private map
 * by markAction. They reach indexMap, where ScriptFlags sends them to the page, only when
 * commitAction is called for that name.
 */
package jp.pelvinor.ssn.kama.ja.pages;

import java.util.TreeMap;

/**
 * Records the pages the reader reaches in PageData's history and linkMap, and counts each kind of
 * entry ("stat", "next", "jump", "push", "_hit", "_inp") as a flag in indexMap.
 */
public class PageNavigator {
	private final PageData data;
	private final TreeMap<String, Integer> marks = new TreeMap<String, Integer>();

	public PageNavigator(PageData data) {
		this.data = data;
	}

	/**
	 * Puts page into history right after historyIndex and into linkMap with the page it was
	 * reached from. moveTo: a jump, so historyIndex moves onto the page; entered: reached other
	 * than by reading on (start or jump). Later history entries go; every caller passes false for
	 * keepLater.
	 */
	public void addPage(String page, boolean moveTo, boolean entered, boolean keepLater) {
		int at = data.historyIndex + 1;
		// Everything after historyIndex is dropped first: with history [a, b, c] and historyIndex
		// 0, adding d leaves [a, d].
		data.history.subList(at, data.history.size()).clear();
		data.history.add(at, page);
		// The first page in the history is linked to an empty string.
		data.linkMap.put(page, new String[] { at > 0 ? data.history.get(at - 1) : "", Boolean.toString(entered) });
		if (moveTo) {
			data.historyIndex = at;
		}
	}

	/** Counts one more entry of the kind, kept within min..max, until commitAction. */
	public void markAction(String name, int min, int max) {
		Integer count = marks.get(name);
		if (count == null) {
			// The first mark since the last commit starts from the committed flag, so counts carry
			// over between commits.
			count = data.indexMap.get(name);
		}
		marks.put(name, clamp(count == null ? 1 : count + 1, min, max));
	}

	/** Writes the marked count of the kind into the flags, kept within min..max. */
	public void commitAction(String name, int min, int max) {
		Integer count = marks.remove(name);
		if (count != null) {
			data.indexMap.put(name, clamp(count, min, max));
		}
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
