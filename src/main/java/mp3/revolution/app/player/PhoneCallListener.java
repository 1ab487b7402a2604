package mp3.revolution.app.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {

  final MusicService service;

  PhoneCallListener(MusicService ms) {
    super();
    this.service = ms;
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    switch (state) {
    case TelephonyManager.CALL_STATE_IDLE: {
      if (service.mediaPlayer != null) {
        // Resumes only playback that a call paused.
        if (service.pausedByCall) {
          // a call is finished, resume service
          service.pausedByCall = false;
          service.play();
        }
      }
      break;
    }
    case TelephonyManager.CALL_STATE_OFFHOOK:
    case TelephonyManager.CALL_STATE_RINGING: {
      if (service.mediaPlayer != null) {
        // Set only when the call pauses playing music, so a session the user paused stays paused
        // when the call ends.
        if (service.state == PlayerState.Playing)
          service.pausedByCall = true;
        service.pause();
      }
      break;
    }
    }
  }
}
