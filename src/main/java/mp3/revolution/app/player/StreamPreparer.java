package mp3.revolution.app.player;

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
    }
  }
}
