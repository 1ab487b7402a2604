/*
 * Closes the player hint dialog and opens a RatingDialog in the clicked view's context. Unlike the
 * confirm button, it leaves the player hint setting unchanged.
 */
package mp3.revolution.app.ui;

import android.view.View;

import mp3.revolution.app.feedback.MessageDialog;
import mp3.revolution.app.feedback.RatingDialog;

class FeedbackClickListener implements View.OnClickListener {
    final TabPagerAdapter pager;
    final MessageDialog dialog;

    FeedbackClickListener(TabPagerAdapter tabPagerAdapter, MessageDialog messageDialog) {
        pager=tabPagerAdapter;
        this.dialog=messageDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        new RatingDialog(v.getContext()).show();

    }
}
