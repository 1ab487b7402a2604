/*
 * Applies one playback status message to the shared PlayerController, and picks the update by the
 * bundle's ACTION string.
 */
package mp3.revolution.app.update;

import android.os.Bundle;

import mp3.revolution.app.feedback.PlayerController;

class PlaybackUpdateRunnable implements Runnable {
  final MainActivity parent;
  final Bundle playBackInfo;

  PlaybackUpdateRunnable(MainActivity mainActivity, Bundle playBackInfo) {
    this.parent = mainActivity;
    this.playBackInfo=playBackInfo;
  }

  @Override
  public void run() {
    // ACTION must be present, because a null value would throw at equals. Unknown actions are
    // ignored.
    String action=playBackInfo.getString("ACTION");
    if (action.equals("REFRESHUI")) {
      // Bundle.getInt returns 0 for a missing key, so an absent duration, position or progress
      // shows as 0.
      PlayerController.getInstance().showNowPlaying(
          playBackInfo.getString("SONG_TITLE"),
          playBackInfo.getString("SONG_ARTIST"),
          playBackInfo.getInt("SONG_DURATION"),
          playBackInfo.getInt("SONG_POSITION"),
          playBackInfo.getInt("SONG_STREAM_PROGRESS")
      );
    } else if (action.equals("TOGGLE_PLAY_BUTTON")) {
      // Bundle.getBoolean returns false for a missing key, so absent flags read as not playing and
      // not stopped.
      PlayerController.getInstance().setPlaying(
          playBackInfo.getBoolean("SONG_IS_PLAYING"), 
          playBackInfo.getBoolean("SONG_IS_STOPPED")
      );
    } else if (action.equals("HIDE_SEEKBAR")) {
      PlayerController.getInstance().hideSeekBar();
    }
  }
}
