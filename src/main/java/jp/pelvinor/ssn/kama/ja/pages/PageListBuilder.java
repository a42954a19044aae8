/*
 * Turns PageData.history into the list of chapter starts. loadPages calls createPage for each
 * history position and keeps only the entries whose scenario dict has a title. findPage then finds
 * the chapter that holds a given position and remembers its list index for getCurrentIndex. The
 * list is reused across calls and must be reloaded after history changes.
 */
package jp.pelvinor.ssn.kama.ja.pages;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeMap;

import jp.pelvinor.ssn.kama.ja.settings.GameSettings;
import jp.pelvinor.ssn.kama.ja.util.FileUtils;

/**
 * The chapters the reader has reached, for the page-jump screen and the save titles.
 */
public class PageListBuilder {
	private final Context context;
	private final PageData data;
	private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
	private int currentIndex;

	public PageListBuilder(Context context, PageData data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * The page's title and its background at the loaded violence setting; null for a page the
	 * scenario does not hold.
	 */
	@SuppressWarnings("unchecked")
	public PageInfo createPage(String page, int index) {
		String[] backgrounds = data.loadMap.get(page);
		if (backgrounds == null) {
			return null;
		}
		TreeMap<String, Object> entry = (TreeMap<String, Object>) PlistParser.getScenario().get(page);
		// The violence level picks one of the page's backgrounds, so it must lie within that
		// array, 0..2.
		String background = backgrounds[GameSettings.getInstance(context).getViolenceLevel()];
		return new PageInfo(index, (String) entry.get("title"), FileUtils.stripExtension(background));
	}

	/** One entry per chapter-start page in the history, indexed by its history position. */
	public void loadPages() {
		pages.clear();
		for (int i = 0; i < data.history.size(); i++) {
			PageInfo info = createPage(data.history.get(i), i);
			if (info != null && info.getTitle() != null) {
				pages.add(info);
			}
		}
	}

	/** The chapter holding that history position, or null before the first chapter. */
	public PageInfo findPage(int historyIndex) {
		PageInfo found = null;
		// pages is in ascending history order, so the scan stops at the first chapter past
		// historyIndex. With chapters at 0, 5 and 12, position 7 returns the one at 5 and sets
		// currentIndex to 1. When nothing matches, currentIndex keeps its old value.
		for (int i = 0; i < pages.size() && pages.get(i).getIndex() <= historyIndex; i++) {
			found = pages.get(i);
			currentIndex = i;
		}
		return found;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public ArrayList<PageInfo> getPages() {
		return pages;
	}

	public int getPageCount() {
		return pages.size();
	}
}
