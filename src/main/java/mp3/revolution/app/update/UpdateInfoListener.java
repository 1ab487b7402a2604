/*
 * Click listener for the update dialog's button; it opens info[1] of its finished UpdateCheckTask
 * through StorageUtils.openLink, using the task's activity.
 */
package mp3.revolution.app.update;

import android.view.View;

import mp3.revolution.app.StorageUtils;

class UpdateInfoListener implements View.OnClickListener {
  final UpdateCheckTask parent;

  UpdateInfoListener(UpdateCheckTask updateCheckTask) {
    this.parent = updateCheckTask;
  }

  @Override
  public void onClick(View v) {
    StorageUtils.openLink(parent.parent, parent.info[1]);
  }
}
