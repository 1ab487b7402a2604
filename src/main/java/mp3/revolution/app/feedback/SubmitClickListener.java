/*
 * Handles the feedback dialog's OK button. It reads the rating, the uninstall choice and both text
 * answers on the UI thread and starts a FeedbackSender on a new thread. When the rating is 5 and
 * rateAppLabel has not been stored yet, it opens a RatePromptDialog with the "like" text. It then
 * shows a toast whose text is decoded through Base64Util and dismisses the feedback dialog.
 */
package mp3.revolution.app.feedback;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Toast;

class SubmitClickListener implements View.OnClickListener {
    final RatingDialog owner;
    final RatingBar ratingBar;
    final RadioButton uninstallButton;
    final RadioButton installButton;
    final EditText dontLikeInput;
    final EditText featureInput;
    final Context context;
    final EditText likeInput;

    SubmitClickListener(RatingDialog owner, RatingBar ratingBar, RadioButton uninstallButton, RadioButton installButton, EditText dontLikeInput, EditText featureInput, Context context, EditText likeInput) {
        this.owner = owner;
        this.ratingBar = ratingBar;
        this.uninstallButton = uninstallButton;
        this.installButton = installButton;
        this.dontLikeInput = dontLikeInput;
        this.featureInput = featureInput;
        this.context = context;
        this.likeInput = likeInput;
    }

    @Override
    public void onClick(View view) {
        Float rating = ratingBar.getRating();
        // This is true only when uninstall is checked and install is not; with neither checked it
        // is false.
        Boolean uninstalled = uninstallButton.isChecked() && !installButton.isChecked();
        String dontLikeText = dontLikeInput.getText().toString();
        String featureRequestText = featureInput.getText().toString();

        // Send results in the background
        new Thread(new FeedbackSender(this, rating, uninstalled, dontLikeText, featureRequestText)).start();

        // Show rating dialog
        if (ratingBar.getRating() == 5 && AppSettings.getInstance().getBoolean(AppSettings.rateAppLabel, false) == false) {
            // The prompt uses the dialog's context, not the dialog itself, so it stays open after
            // owner.dismiss() below.
            RatePromptDialog rateIt = new RatePromptDialog(context, likeInput.getText().toString());
            rateIt.show();
        }
        Toast.makeText(context, Base64Util.decodeString("FVm0xMGEySXlSa2hUYmxKcVRXMVNjMVp1Y0hKbFJrNVdXa2RHYTJKVk5YZFZWM0JYWVZVd2VGZHFWbFJXVjFKb1dXdGFkMWRHVm5SaVJuQlhUVVJXTlZaRlpHcFBWa0pTVUZRd1BRPT0="), Toast.LENGTH_SHORT).show();
        // FeedbackSender holds copies of the answers, so dismissing the dialog while it runs does
        // not change what it sends.
        owner.dismiss();
    }
}
