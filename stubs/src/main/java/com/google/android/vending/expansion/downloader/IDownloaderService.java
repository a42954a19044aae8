// Stands in for the Play expansion-file downloader library's service interface, under the names
// the app calls: a(flags) sets the download flags (1: download over cellular), b() pauses,
// c() continues.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService {
  void a(int flags);

  void b();

  void c();
}
