package mp3.revolution.app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Receives headphone disconnect and media button events and forwards them to
 * {@link MusicService} as intents.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Headphone state or disconnect of bluetooth headset
    if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
      Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
      Intent messageIntent = new Intent(MusicService.ACTION_PAUSE);
      context.startService(messageIntent);
      // If we catch the key event then decide which action to execute
    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
      KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
      // Acts only on key down, so a press does not fire again on release.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        // The headset hook button toggles like play/pause.
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
          context.startService(new Intent(MusicService.ACTION_TOGGLE_PLAYBACK));
          break;
        }
        case KeyEvent.KEYCODE_MEDIA_STOP: {
          context.startService(new Intent(MusicService.ACTION_STOP));
          break;
        }
        case KeyEvent.KEYCODE_MEDIA_NEXT: {
          context.startService(new Intent(MusicService.ACTION_SKIP));
          break;
        }
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
          // Previous maps to REWIND, which restarts the current song instead of going to the prior
          // track.
          context.startService(new Intent(MusicService.ACTION_REWIND));
          break;
        }
        }
      }
    }
  }
}
