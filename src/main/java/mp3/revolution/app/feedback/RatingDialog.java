/*
 * Builds the title-less feedback form: an install or uninstall choice, a rating bar, and fields
 * for dislikes and feature requests. The "like" field starts hidden, and RatingChangeListener
 * shows it only at the top rating. The OK button goes to SubmitClickListener, which gets every
 * widget it reads, sends the answers and dismisses this dialog.
 */
package mp3.revolution.app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import mp3.revolution.app.R;
import mp3.revolution.app.StorageUtils;

public class RatingDialog extends Dialog {
    // This dialog asks for a rating as well as feedback from the user
    public RatingDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.l_d_f_2);
        StorageUtils.applyWindowStyle(getWindow());

        // Get done with reading a bunch of ids..
        final RadioButton uninstallButton = (RadioButton) findViewById(R.id.uninstall);
        final RadioButton installButton = (RadioButton) findViewById(R.id.install);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
        final EditText dontLikeInput = (EditText) findViewById(R.id.dontlike);
        final EditText featureInput = (EditText) findViewById(R.id.featurerequests);
        final TextView likeLabel = (TextView) findViewById(R.id.liketext);
        final EditText likeInput = (EditText) findViewById(R.id.like);

        // The listener fires only when the rating changes, so the starting hidden state has to be
        // set here.
        likeLabel.setVisibility(View.GONE);
        likeInput.setVisibility(View.GONE);

        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this, likeLabel, likeInput));
        Button btnOk = (Button) findViewById(R.id.btnOk);
        // The constructor's context, not the dialog, is passed on, and SubmitClickListener uses it
        // for the toast and the rate prompt.
        btnOk.setOnClickListener(new SubmitClickListener(this, ratingBar, uninstallButton, installButton, dontLikeInput, featureInput, context, likeInput));
    }
}
