/*
 * Timer that ignores its ticks and, once the countdown ends, starts a new UpdateCheckTask for
 * MainActivity, so a check runs after the given delay.
 */
package mp3.revolution.app.update;

import android.os.CountDownTimer;

class UpdateCountdown extends CountDownTimer {
  final MainActivity parent;

  UpdateCountdown(MainActivity mainActivity, long countdown, long interval) {
    super(countdown,interval);
    this.parent=mainActivity;
  }

  @Override
  public void onTick(long arg0) {}

  @Override
  public void onFinish() {
    new UpdateCheckTask(parent).execute();
  }
}
