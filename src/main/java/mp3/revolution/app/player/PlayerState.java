package mp3.revolution.app.player;

/**
 * Indicates the state our service:
 * <ul>
 * <li>Stopped: media player is stopped and not prepared to play</li>
 * <li>Preparing: media player is preparing...</li>
 * <li>Playing: playback active (media player ready!)</li>
 * <li>Paused: playback paused (media player ready!)</li>
 * </ul>
 */
enum PlayerState {
  /**
   * Preparing lasts from setting a data source until onPrepared switches to Playing or onError to
   * Stopped.
   */
  Stopped, Preparing, Playing, Paused
}
