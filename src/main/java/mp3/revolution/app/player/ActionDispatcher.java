/*
 * Carries one UI command bundle into the service: MusicService.onResult posts it to the service's
 * handler, so run executes on that thread and calls the matching playback method.
 */
package mp3.revolution.app.player;

import android.os.Bundle;

class ActionDispatcher implements Runnable {
  final MusicService service;
  final Bundle bundle;

  ActionDispatcher(MusicService ms, Bundle resultData) {
    this.service = ms;
    this.bundle = resultData;
  }

  @Override
  public void run() {
    // Dispatch on the requested action
    String uiAction = bundle.getString("ACTION");
    // Any other action value is ignored.
    if (uiAction.equals("SONG_SEEKTO")) {
      // A missing SEEKPOSITION seeks to 0.
      service.seekTo(bundle.getInt("SEEKPOSITION", 0));
    } else if (uiAction.equals("SONG_FAST_FORWARD")) {
      service.fastForward();
    } else if (uiAction.equals("SONG_FAST_BACKWARD")) {
      service.fastBackward();
    } else if (uiAction.equals("SONG_PLAY_PREVIOUS")) {
      service.playPrevious();
    } else if (uiAction.equals("SONG_PLAY_NEXT")) {
      // Passing -1 makes playSong advance to the index after the current one.
      service.playSong(-1);
    } else if (uiAction.equals("SONG_STOP")) {
      service.stop();
    }
  }
}
