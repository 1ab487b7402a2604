/*
 * Shows the "like" label and input only while the rating bar stands at its maximum, and hides them
 * for any lower value.
 */
package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final RatingDialog owner;
    final TextView likeLabel;
    final EditText likeInput;

    RatingChangeListener(RatingDialog owner, TextView likeLabel, EditText likeInput) {
        this.owner = owner;
        this.likeLabel = likeLabel;
        this.likeInput = likeInput;
    }

    @Override
    public void onRatingChanged(RatingBar rb, float curRating, boolean fromUser) {
        // The "like" field is only shown for a full-star rating
        if (curRating == rb.getNumStars()) {
            likeLabel.setVisibility(View.VISIBLE);
            likeInput.setVisibility(View.VISIBLE);
        } else {
            likeLabel.setVisibility(View.GONE);
            likeInput.setVisibility(View.GONE);
        }
    }
}
