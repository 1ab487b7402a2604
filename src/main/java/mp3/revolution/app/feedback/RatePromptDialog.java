/*
 * Shows a title-less prompt with Yes, No and Later buttons, and with the user's "like" text when
 * there is any. Yes and No both store rateAppLabel as true in AppSettings; Yes also opens the
 * rating page through StorageUtils. Later dismisses the prompt and starts a RetryTimer, which
 * calls reshow() when it runs out; reshow() shows the same dialog again and shortens the next
 * wait.
 */
package mp3.revolution.app.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mp3.revolution.app.R;
import mp3.revolution.app.StorageUtils;

public class RatePromptDialog extends Dialog implements android.view.View.OnClickListener {
    // Prompt asking the user whether they'd like to rate the app
    final Context context;
    final Button yesButton;
    final Button noButton;
    final Button laterButton;
    /**
     * The delay in ms for the next Later press; reshow() is its only writer.
     */
    private long retry = 300000;

    public RatePromptDialog(Context context, String likeText) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.l_d_r);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
        laterButton = (Button) findViewById(R.id.btnLater);
        TextView likesHead = (TextView) findViewById(R.id.txtLikesHead);
        EditText likesText = (EditText) findViewById(R.id.txtLikes);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        // A null or empty text hides both the heading and the field.
        if (likeText == null || likeText.equals("")) {
            likesHead.setVisibility(View.GONE);
            likesText.setVisibility(View.GONE);
        } else {
            likesHead.setVisibility(View.VISIBLE);
            likesText.setVisibility(View.VISIBLE);
            likesText.setText(likeText);
        }
    }

    final void reshow() {
        // A prompt snoozed in an activity that has since been closed stays away: its window is gone.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        show();
        // Each reshow halves the delay down to 60000. Snoozes therefore wait 300000, 150000,
        // 75000 ms, and then 60000 ms every time after that.
        if (retry / 2 > 60000) {
            retry = retry / 2;
        } else {
            retry = 60000;
        }
    }

    private void snooze() {
        dismiss();
        // The delay is read before reshow() shortens it, so the first Later waits the full 300000
        // ms; the 1000 ms tick does nothing, because RetryTimer.onTick is empty.
        new RetryTimer(this, retry, 1000).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                // SubmitClickListener checks this stored flag, and once it is true this prompt is
                // not opened again.
                AppSettings.getInstance().putBoolean(AppSettings.rateAppLabel, true);
                StorageUtils.openRatingPage(v.getContext(), null);
                this.dismiss();
                break;
            case R.id.btnNo:
                AppSettings.getInstance().putBoolean(AppSettings.rateAppLabel, true);
                this.dismiss();
                break;
            case R.id.btnLater:
                snooze();
                break;
        }
    }
}
