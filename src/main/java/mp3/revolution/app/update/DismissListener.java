/*
 * Button listener whose click closes the MessageDialog it was built with and does nothing else.
 */
package mp3.revolution.app.update;

import android.view.View;

import mp3.revolution.app.feedback.MessageDialog;

class DismissListener implements View.OnClickListener {
  final MainActivity parent;
  final MessageDialog dialog;

  DismissListener(MainActivity mainActivity,MessageDialog dialog) {
    this.parent = mainActivity;
    this.dialog=dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
