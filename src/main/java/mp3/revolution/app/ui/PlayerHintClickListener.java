/*
 * Handles the confirm button of the player hint dialog. It closes the dialog and stores false
 * under playerDialogLabel, so TabPagerAdapter.onPageSelected stops showing that hint.
 */
package mp3.revolution.app.ui;

import android.view.View;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.MessageDialog;

class PlayerHintClickListener implements View.OnClickListener {
    final TabPagerAdapter pager;
    final MessageDialog dialog;


    PlayerHintClickListener(TabPagerAdapter tabPagerAdapter, MessageDialog playerMessage) {
        pager=tabPagerAdapter;
        this.dialog=playerMessage;

    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        AppSettings.getInstance().putBoolean(
                AppSettings.playerDialogLabel, false);
    }
}
