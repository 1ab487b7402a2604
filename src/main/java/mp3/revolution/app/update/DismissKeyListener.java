/*
 * Button listener that saves the choice to leave the app without asking again, replays the stored
 * key press to MainActivity, and then closes the dialog.
 */
package mp3.revolution.app.update;

import android.view.KeyEvent;
import android.view.View;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.MessageDialog;

class DismissKeyListener implements View.OnClickListener {
	final MainActivity parent;
  final int keyCode;
  final KeyEvent event;
  final MessageDialog dialog;

  DismissKeyListener(MainActivity mainActivity, int keyCode, KeyEvent event, MessageDialog dialog) {
    this.parent = mainActivity;
    this.keyCode = keyCode;
    this.event=event;
    this.dialog=dialog;
  }

  @Override
  public void onClick(View v) {
    // Written before onKeyDown runs, so both settings are already stored when the key press is
    // replayed.
    AppSettings.getInstance().putBoolean(AppSettings.askLeaveAppLabel,false);
    AppSettings.getInstance().putBoolean(AppSettings.leaveAppLabel,true);
    parent.onKeyDown(keyCode,event);
    dialog.dismiss();
  }
}
