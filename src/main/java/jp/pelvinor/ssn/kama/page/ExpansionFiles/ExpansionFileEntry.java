/*
 * An immutable record created through its package-private constructor; ExpansionAssets reads it to
 * build the expansion file name and to check the file's size.
 */
package jp.pelvinor.ssn.kama.page.ExpansionFiles;

/**
 * One expected expansion file: the package it belongs to, main or patch, and its size in bytes.
 */
public class ExpansionFileEntry {
  public final String packageName;
  public final boolean isMainFile;
  public final long fileSize;

  ExpansionFileEntry(String packageName, boolean isMainFile, long fileSize) {
    this.packageName = packageName;
    this.isMainFile = isMainFile;
    this.fileSize = fileSize;
  }
}
