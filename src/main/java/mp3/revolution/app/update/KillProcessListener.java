/*
 * Button listener that ends the app by killing its own process; anything thrown by that call is
 * caught and printed.
 */
package mp3.revolution.app.update;

import android.view.View;

class KillProcessListener implements View.OnClickListener {
  final MainActivity parent;

  KillProcessListener(MainActivity mainActivity) {
    this.parent = mainActivity;
  }

  @Override
  public void onClick(View v) {
    try {
      android.os.Process.killProcess(android.os.Process.myPid());
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
