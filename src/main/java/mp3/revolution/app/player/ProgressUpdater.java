/*
 * Broadcasts playback progress, then reposts itself every 100 ms until removed from the service's
 * handler.
 */
package mp3.revolution.app.player;

class ProgressUpdater implements Runnable {

  final MusicService service;

  ProgressUpdater(MusicService ms) {
    this.service = ms;
  }

  @Override
  public void run() {
    service.broadcastUiRefresh();
    service.handler.postDelayed(this, 100L);
  }

}
