/*
 * Handles the confirm button of the search hint dialog. It closes the dialog and stores false
 * under searchDialogLabel, which TabPagerAdapter reads before showing that hint again.
 */
package mp3.revolution.app.ui;

import android.view.View;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.MessageDialog;

class DismissClickListener implements View.OnClickListener {
    final TabPagerAdapter pager;
    final MessageDialog dialog;

    DismissClickListener(TabPagerAdapter tabPagerAdapter, MessageDialog searchMessage) {
        this.pager = tabPagerAdapter;
        this.dialog = searchMessage;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        AppSettings.getInstance().putBoolean(
                AppSettings.searchDialogLabel, false);
    }
}
