/*
 * Button listener that closes a MessageDialog and then sets the terms-agreed and ad-hint flags in
 * AppSettings to true.
 */
package mp3.revolution.app.update;

import android.view.View;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.MessageDialog;

class DismissAndSaveListener implements View.OnClickListener {
  final MainActivity parent;
  final MessageDialog dialog;

  DismissAndSaveListener(MainActivity mainActivity, MessageDialog dialog) {
    this.parent = mainActivity;
    this.dialog=dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    AppSettings.getInstance().putBoolean(AppSettings.termsAgreedLabel,true);
    AppSettings.getInstance().putBoolean(AppSettings.adHintLabel,true);
  }
}
