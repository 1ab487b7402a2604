package mp3.revolution.app.player;

import android.media.MediaPlayer;

class StreamPreparer implements Runnable {
  final MusicService service;

  StreamPreparer(MusicService ms) {
    this.service = ms;
  }

  @Override
  public void run() {
    try {
      // Runs on its own thread. Completion is reported through onPrepared or onError.
      service.mediaPlayer.setDataSource(service.currentSong.getUrl());
      service.mediaPlayer.prepareAsync();
    } catch (Exception ep) {
      ep.printStackTrace();
      // A source that cannot be set gets no callback from the player: report the error on the
      // service's thread, so the service does not stay preparing.
      service.handler.post(new Runnable() {
        @Override
        public void run() {
          service.onError(service.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
      });
    }
  }
}
