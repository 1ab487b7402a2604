/*
 * Handles the In-app form choice of the feedback dialog: it shows a new RatingDialog on the
 * clicked view's context, then dismisses the choice dialog.
 */
package mp3.revolution.app.search;

import android.view.View;

import mp3.revolution.app.feedback.MessageDialog;
import mp3.revolution.app.feedback.RatingDialog;

class FeedbackFormListener implements View.OnClickListener {
	
	final MessageDialog dialog;
	final AboutFragment fragment;
	
	FeedbackFormListener(AboutFragment fragment, MessageDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		RatingDialog ratingDialog = new RatingDialog(v.getContext());					
		ratingDialog.show();
		dialog.dismiss();
	}
	
}
