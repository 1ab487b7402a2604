package mp3.revolution.app.feedback;

import android.os.CountDownTimer;
import android.view.View;

class HideStatusTimer extends CountDownTimer {

    final PlayerController tabs;

    HideStatusTimer(PlayerController tabs, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tabs = tabs;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    /**
     * Ticks do nothing, so only the total duration matters: the switcher is hidden once it runs
     * out.
     */
    @Override
    public void onFinish() {
        tabs.ongoingSwitcher.setVisibility(View.GONE);
        tabs.ongoingSwitcher.invalidate();
    }
}
