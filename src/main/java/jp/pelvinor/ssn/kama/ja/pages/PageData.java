/*
 * Holds one reader's play state as public fields that the navigator, list builder, script bridge
 * and save store read and write directly. init rebuilds every collection and refills pageMap and
 * loadMap from the parsed scenario. clearAll empties the same objects in place, including the
 * scenario maps, so init must run again before pages resolve. release drops the references, and
 * the object cannot be used until init runs again. The default names and the ready flag live
 * outside this cycle.
 */
package jp.pelvinor.ssn.kama.ja.pages;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The reader's game state: names, page history, flags and the scenario maps. SaveStore writes
 * pageMap, history, historyIndex, indexMap, titleCache, lastUrl and the names into a slot.
 */
public class PageData {
	/** The two names as the reader entered them. */
	public StringBuffer[] buffers;
	/** Pages in reading order; historyIndex is the one shown, -1 before the first. */
	public ArrayList<String> history;
	public int historyIndex;
	/** Flags handed to the page script, e.g. "_unlocked_" or the counts of PageNavigator. */
	public TreeMap<String, Integer> indexMap;
	/** Page → its next pages. */
	public TreeMap<String, String[]> pageMap;
	/** Page → its background for each violence level 0..2. */
	public TreeMap<String, String[]> loadMap;
	/** Pages recorded by the navigator → { page it was reached from, entered by a jump }. */
	public TreeMap<String, String[]> linkMap;
	public String titleCache;
	public String lastUrl;
	/** The history position picked on the page-jump screen. */
	public int jumpIndex;
	private String[] defaultNames = { "", "" };
	private boolean ready;

	public PageData() {
		init();
	}

	/**
	 * (Re)creates the play state and fills pageMap and loadMap from the scenario data. The default
	 * names and the ready flag stay.
	 */
	@SuppressWarnings("unchecked")
	public void init() {
		buffers = new StringBuffer[] { new StringBuffer(), new StringBuffer() };
		history = new ArrayList<String>();
		historyIndex = -1;
		indexMap = new TreeMap<String, Integer>();
		linkMap = new TreeMap<String, String[]>();
		pageMap = new TreeMap<String, String[]>();
		loadMap = new TreeMap<String, String[]>();
		// The scenario is parsed once and shared. For each page dict, the "next" and "bg" lists
		// are copied into new String arrays by toArray, so changing the arrays here leaves the
		// parsed tree alone. A page without either key fails here with a NullPointerException.
		for (Map.Entry<String, Object> e : PlistParser.getScenario().entrySet()) {
			TreeMap<String, Object> page = (TreeMap<String, Object>) e.getValue();
			pageMap.put(e.getKey(), ((ArrayList<String>) page.get("next")).toArray(new String[0]));
			loadMap.put(e.getKey(), ((ArrayList<String>) page.get("bg")).toArray(new String[0]));
		}
		titleCache = null;
		lastUrl = null;
		jumpIndex = 0;
	}

	/** Empties the play state; init fills it again. */
	public void clearAll() {
		// Clears the existing objects rather than replacing them, so anyone holding these
		// references sees them empty.
		buffers[0].setLength(0);
		buffers[1].setLength(0);
		history.clear();
		historyIndex = -1;
		indexMap.clear();
		linkMap.clear();
		pageMap.clear();
		loadMap.clear();
		titleCache = null;
		lastUrl = null;
		jumpIndex = 0;
	}

	public void release() {
		// titleCache, lastUrl, the default names and the ready flag are left as they are.
		buffers = null;
		history = null;
		indexMap = null;
		pageMap = null;
		loadMap = null;
		linkMap = null;
	}

	/** The default name i, which the pages carry inside their var markup. */
	public String getDefaultName(int i) {
		return defaultNames[i];
	}

	public void setDefaultName(int i, String name) {
		defaultNames[i] = name;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** The purchase state that SaveStore.setUnlocked writes. */
	public static boolean isAvailable(Context context) {
		// Any nonzero stored value counts as unlocked; a missing key reads as 0.
		return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE).getInt("_unlocked_", 0) != 0;
	}
}
