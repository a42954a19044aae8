package jp.pelvinor.ssn.kama.page;

import android.view.View;

class LongClickConsumerListener2 implements View.OnLongClickListener {
  final KMPageActivity activity;
  
  LongClickConsumerListener2(KMPageActivity a) {
    activity = a;
  }
  
  /**
   * Returning true consumes long presses, so no default long-press action runs.
   */
  public boolean onLongClick(View v) {
    return true;
  }
}
