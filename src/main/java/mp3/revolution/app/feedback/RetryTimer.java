/*
 * A countdown that does nothing on each tick and calls reshow() on its RatePromptDialog once it
 * runs out; RatePromptDialog.snooze starts it with the current retry delay.
 */
package mp3.revolution.app.feedback;

import android.os.CountDownTimer;

class RetryTimer extends CountDownTimer {
        final RatePromptDialog owner;

        public RetryTimer(RatePromptDialog owner, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.owner = owner;
        }

        @Override
        public void onFinish() {
            owner.reshow();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
