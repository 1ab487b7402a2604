/*
 * Countdown that ignores its ticks and, when time runs out, hides only the ongoing-event switcher.
 * It leaves the progress bar and ongoingEventIds as they are, unlike HideStatusRunnable.
 */
package mp3.revolution.app.feedback;

import android.os.CountDownTimer;
import android.view.View;

class HideStatusTimer extends CountDownTimer {

    final PlayerController controller;

    HideStatusTimer(PlayerController controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        controller.ongoingSwitcher.setVisibility(View.GONE);
        controller.ongoingSwitcher.invalidate();
    }
}
