/*
 * A single regex character class removes angle brackets, ampersand, both quote marks, the
 * backtick, backslash, dollar sign and line breaks; every other character passes through.
 */
package jp.pelvinor.ssn.kama.ja.util;

/**
 * Player names go into page markup, script strings and regex replacements.
 */
public class NameFilter {
	/** Drops the characters that would break any of them. */
	public static String filter(String name) {
		return name.replaceAll("[<>&\"'`\\\\$\\r\\n]", "");
	}
}
