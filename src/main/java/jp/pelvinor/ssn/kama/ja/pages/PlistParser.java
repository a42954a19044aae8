/*
 * Parses the bundled scenario plist on first use into nested TreeMaps, ArrayLists and Strings, and
 * caches the root dict for the process. readValue recurses on dict and array tags and reads any
 * other tag as text. getArray and getPageEntry look things up in the maps that PageData builds,
 * not in the parsed tree.
 */
package jp.pelvinor.ssn.kama.ja.pages;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Reads the scenario data, the XML plist scenario.plist beside this class: a dict of pages, each
 * a dict with "next" (its next pages), "bg" (its background per violence level 0..2) and, on a
 * chapter's first page, "title" (%1$s and %2$s stand for the two names).
 */
public class PlistParser {
	private static TreeMap<String, Object> scenario;

	/** Read once; a failed read prints its trace and gives no pages. */
	@SuppressWarnings("unchecked")
	public static synchronized TreeMap<String, Object> getScenario() {
		// The empty map is stored before parsing, so a failed read leaves an empty scenario that
		// is never retried.
		if (scenario == null) {
			scenario = new TreeMap<String, Object>();
			try {
				InputStream in = PlistParser.class.getResourceAsStream("scenario.plist");
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// The first nextTag reaches the plist root and the second its top-level value,
				// which must be the dict of pages; any other type fails the cast below.
				parser.nextTag();
				parser.nextTag();
				scenario = (TreeMap<String, Object>) readValue(parser);
				in.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return scenario;
	}

	/** The parser stands on a value's start tag; it is left on its end tag. */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		if ("dict".equals(parser.getName())) {
			TreeMap<String, Object> dict = new TreeMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				// Assumes each key element comes directly before its value element.
				String key = parser.nextText();
				parser.nextTag();
				dict.put(key, readValue(parser));
			}
			return dict;
		}
		if ("array".equals(parser.getName())) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(parser));
			}
			return array;
		}
		// Every other element, whatever its plist type, is returned as its text.
		return parser.nextText();
	}

	public static String[] getArray(TreeMap<String, String[]> map, String key) {
		return map.get(key);
	}

	/** The page's entry, with its next pages under "next"; null for a page not in the map. */
	public static TreeMap<String, Object> getPageEntry(TreeMap<String, String[]> pageMap, String key) {
		String[] next = pageMap.get(key);
		if (next == null) {
			return null;
		}
		TreeMap<String, Object> entry = new TreeMap<String, Object>();
		// A new list on every call, so callers may change it without touching pageMap.
		entry.put("next", new ArrayList<String>(Arrays.asList(next)));
		return entry;
	}
}
