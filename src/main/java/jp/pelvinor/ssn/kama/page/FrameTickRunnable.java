/*
 * Runs one tick of the page loop while frameLoopRunning is set. It requests a GL redraw when
 * frameCount is 0 and the background renderer is ready and visible. It releases a timed input lock
 * once timedLockDuration ms have passed since timedLockStart, and it counts ticks in frameTime.
 */
package jp.pelvinor.ssn.kama.page;

class FrameTickRunnable implements Runnable {
  final KMPageActivity activity;
  
  FrameTickRunnable(KMPageActivity a) {
    activity = a;
  }
  
  public void run() {
    if (activity.frameLoopRunning) {
      if ((activity.frameCount == 0) && (activity.glView != null) && (activity.bgRenderer != null) && (activity.bgRenderer.isReady()) && (activity.bgRenderer.isVisible() == true)) {
        activity.glView.requestRender();
      }
      // Example: with timedLockStart at 1000 and a duration of 800, the lock is released on the
      // first tick at or after 1800 ms; navAction is cleared along with it.
      if ((activity.isTimedLock()) && (System.currentTimeMillis() - activity.timedLockStart >= activity.timedLockDuration)) {
        activity.lockInput(false);
        activity.navAction = 0;
      }
      activity.frameTime += 1L;
    }
  }
}
