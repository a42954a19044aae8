/*
 * Runnable whose run method does nothing.
 */
package jp.pelvinor.ssn.kama.page;

class NoOpRunnable implements Runnable {
  final KMPageActivity activity;
  
  NoOpRunnable(KMPageActivity a) {
    activity = a;
  }
  
  public void run() {}
}
