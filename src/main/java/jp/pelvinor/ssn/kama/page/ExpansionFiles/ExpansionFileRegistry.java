/*
 * Keeps a lazily built, process-wide table of the two expansion file entries. load must run before
 * getEntry, which otherwise dereferences a null array. Later load calls keep the first table, and
 * only indexes 0 and 1 exist.
 */
package jp.pelvinor.ssn.kama.page.ExpansionFiles;

/**
 * The two expansion files the app expects: the main file at 0 and the patch at 1. A file counts
 * only at exactly the size given here, so these sizes are those of the media zips that ship.
 */
public class ExpansionFileRegistry {
  private static final String PACKAGE_NAME = "jp.pelvinor.ssn.kama.page";

  private static ExpansionFileEntry[] entries;

  public static void load() {
    if (entries == null) {
      entries = new ExpansionFileEntry[] {
          new ExpansionFileEntry(PACKAGE_NAME, true, 1048576L),
          new ExpansionFileEntry(PACKAGE_NAME, false, 262144L) };
    }
  }

  public static ExpansionFileEntry getEntry(int index) {
    return entries[index];
  }
}
