/*
 * Handles the settings button of the search hint dialog. It closes the dialog and turns the search
 * hint off, as the confirm button does. It then asks PlayerController to open a SettingsFragment
 * tab titled with tab_settings, and selects the tab whose tag is LongConstants.four's string form.
 */
package mp3.revolution.app.ui;

import android.view.View;

import mp3.revolution.app.search.SettingsFragment;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.LongConstants;
import mp3.revolution.app.feedback.MessageDialog;
import mp3.revolution.app.feedback.PlayerController;
import mp3.revolution.app.R;

class SettingsClickListener implements View.OnClickListener {
    final TabPagerAdapter pager;
    final MessageDialog dialog;

    SettingsClickListener(TabPagerAdapter tabPagerAdapter, MessageDialog searchMessage) {
        this.pager = tabPagerAdapter;
        this.dialog = searchMessage;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        AppSettings.getInstance().putBoolean(
                AppSettings.searchDialogLabel, false);
        // The tab key passed here and the tag selected below both come from LongConstants.four.
        PlayerController
                .getInstance()
                .openTab(
                        SettingsFragment.class,
                        LongConstants.four,
                        v.getContext()
                                .getString(R.string.tab_settings),
                        null, true);
        PlayerController.getInstance().selectTabByTag(
                LongConstants.four.toString());
    }
}
