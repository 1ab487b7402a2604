package mp3.revolution.app.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.DetachableResultReceiver;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.ReceiverEntry;
import mp3.revolution.app.feedback.ResultCallback;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.update.MainActivity;

/**
 * Service that handles media playback. It waits for Intents which signal the service to perform
 * specific operations: Play, Pause, Rewind, Skip, etc.
 */
public class MusicService extends Service 
        implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener,
        ResultCallback {
  NotificationManager notificationManager;
  Bitmap defaultArt;
  WifiManager.WifiLock wifiLock;
  ComponentName mediaButtonReceiver;
  /**
   * -99 means nothing has been played yet, so the next playSong(-1) starts at index 0 instead of
   * advancing.
   */
  private int currentIndex = -99;
  boolean pausedByCall = false;
  boolean isStreaming = false;
  /**
   * Shared by startForeground and showNotification, so each update replaces the same status bar
   * entry.
   */
  final int notificationId = 3456787;
  private TelephonyManager telephonyManager;
  private PhoneStateListener phoneStateListener;
  private ReceiverEntry busSubscription;
  /**
   * Progress in milliseconds for the secondary seek bar. Streaming starts it at 0, and local
   * playback ignores it.
   */
  private int bufferedProgress = 100;

  PlayerState state = PlayerState.Stopped;
  // The tag we put on debug messages
  final static String TAG = "MusicService";
  // These are the Intent actions that we are prepared to handle.
  public final static String ACTION_TOGGLE_PLAYBACK = "mp3.revolution.app.player.action.TOGGLE_PLAYBACK";
  public final static String ACTION_PLAY = "mp3.revolution.app.player.action.PLAY";
  public final static String ACTION_PAUSE = "mp3.revolution.app.player.action.PAUSE";
  public final static String ACTION_STOP = "mp3.revolution.app.player.action.STOP";
  public final static String ACTION_SKIP = "mp3.revolution.app.player.action.SKIP";
  public final static String ACTION_REWIND = "mp3.revolution.app.player.action.REWIND";
  public final static String ACTION_URL = "mp3.revolution.app.player.action.URL";
  public final static String ACTION_NEW = "mp3.revolution.app.player.action.NEW_SONG";

  // our media player
  MediaPlayer mediaPlayer = null;

  Song currentSong = null;

  final Handler handler = new Handler();
  Notification notification = null;

  public MusicService() {
  }

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public void onCreate() {
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_album_art);
    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    // A full Wi-Fi lock, held only while a stream plays. releasePlayer releases it.
    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mp3REVOLUTION MusicPlayer");

    mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);
    ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);

    // Get telephony manager to observe phone call state
    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

    // Pauses playback while a call rings or is active, and resumes it when the line goes idle.
    phoneStateListener = new PhoneCallListener(this);
    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    // Register with controller
    DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
    receiver.setCallback(this);
    // Subscribes this service to the registry so UI commands arrive in onResult.
    busSubscription = new ReceiverEntry(receiver, 5);
    ListenerRegistry.addListener(busSubscription);
  }

  @Override
  public void onDestroy() {
    // releasePlayer(true) frees the MediaPlayer and tells the UI playback stopped, not just
    // paused.
    state = PlayerState.Stopped;
    releasePlayer(true);
    // Service is being killed, so make sure we release our resources
    if (busSubscription != null) {
      ListenerRegistry.removeListener(busSubscription);
    }
    if (phoneStateListener != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Returning true marks the error as handled, so MediaPlayer does not call onCompletion and no
    // next song is started.
    Toast.makeText(getApplicationContext(), "Media player error! Resetting.", Toast.LENGTH_SHORT)
      .show();
    state = PlayerState.Stopped;
    releasePlayer(true);
    return true;
  }

  @Override
  public void onBufferingUpdate(MediaPlayer player, int percent) {
    // Duration is divided before multiplying: 240 050 ms at 50% gives 2400 * 50 = 120 000 ms.
    // currentSong must be set.
    bufferedProgress = (int) (currentSong.getDurationMs() / 100 * percent);
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    // Reached only after prepareAsync, from a local file or a stream.
    state = PlayerState.Playing;
    Bundle b = new Bundle();
    b.putString("ACTION", "TOGGLE_PLAY_BUTTON");
    b.putBoolean("SONG_IS_PLAYING", true);
    ListenerRegistry.notifyListeners(0, b);
    showNotification(currentSong.getTitle() + " - " + currentSong.getArtist());
    startPlayback();
  }

  @Override
  public void onSeekComplete(MediaPlayer player) {
    if (!player.isPlaying()) {
      play();
    }
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    // The media player finished playing the current song, so we go ahead and start the next
    try {
      // Advances to currentIndex + 1. getSong falls back to the first row once the index passes
      // the end.
      playSong(-1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called when we receive an Intent. When we receive an intent sent to us via startService(), this
   * is the method that gets called. So here we react appropriately depending on the Intent's
   * action, which specifies what is being requested of us.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();
    if (action.equals(ACTION_TOGGLE_PLAYBACK))
      togglePlayback();
    else if (action.equals(ACTION_NEW))
      playSong(intent.getIntExtra("SONGID", -1));
    else if (action.equals(ACTION_PLAY))
      play();
    else if (action.equals(ACTION_PAUSE))
      pause();
    else if (action.equals(ACTION_SKIP))
      skip();
    else if (action.equals(ACTION_STOP))
      stop();
    else if (action.equals(ACTION_REWIND))
      rewind();
    else if (action.equals(ACTION_URL))
      playStream((Song) intent.getSerializableExtra("MediaInfo"));
    // An action not listed above is ignored.
    return START_NOT_STICKY; // Means we started the service, but don't want it to restart in
                             // case it's killed.
  }

  /**
   * Broadcast to the SeekBar current progress
   */
  final void broadcastUiRefresh() {
    // Does nothing unless the player is playing, so a paused seek bar keeps its last values.
    if (mediaPlayer.isPlaying()) {
      Bundle b = new Bundle();
      b.putString("ACTION", "REFRESHUI");
      b.putString("SONG_TITLE", currentSong.getTitle());
      b.putString("SONG_ARTIST", currentSong.getArtist());
      if (isStreaming) {
        // A local file is fully available, so the secondary progress equals the duration.
        b.putInt("SONG_STREAM_PROGRESS", bufferedProgress);
      } else {
        b.putInt("SONG_STREAM_PROGRESS", mediaPlayer.getDuration());
      }
      b.putInt("SONG_DURATION", mediaPlayer.getDuration());
      b.putInt("SONG_POSITION", mediaPlayer.getCurrentPosition());
      ListenerRegistry.notifyListeners(4, b);
      ListenerRegistry.notifyListeners(0, b);
    }
  }

  /**
   * Called once the player is prepared. It restarts the 100 ms progress ticks after starting.
   */
  void startPlayback() {
    // play normal
    mediaPlayer.setVolume(1.0f, 1.0f);
    // Start playback
    if (!mediaPlayer.isPlaying())
      mediaPlayer.start();
    // Update the Play Button UI
    Bundle b = new Bundle();
    b.putString("ACTION", "TOGGLE_PLAY_BUTTON");
    b.putBoolean("SONG_IS_PLAYING", true);
    ListenerRegistry.notifyListeners(0, b);
    scheduleProgressUpdate();
  }

  /* Creates the player object */
  void initPlayer() {
    // An existing player is reset to idle so a new data source can be set on it.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      // wake up the CPU when we play music
      mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
      mediaPlayer.setOnBufferingUpdateListener(this);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setOnSeekCompleteListener(this);
    } else
      mediaPlayer.reset();
  }

  /**
   * Plays the song at the given index of the music list, or the next one if the index is -1.<br/>
   * This method will call <code>releasePlayer()</code> inside it!!!
   */
  void playSong(int songId) {
    // Clears streaming state. releasePlayer(false) keeps the MediaPlayer object but leaves the
    // foreground state and drops the Wi-Fi lock.
    isStreaming = false;
    bufferedProgress = 100;
    state = PlayerState.Stopped;
    releasePlayer(false);
    try {
      // Change the currentIndex to the next
      if (songId != -1) {
        // An explicit index is taken as is; -1 means the next song.
        currentIndex = songId;
      } else {
        if (currentIndex == -99) {
          currentIndex = 0;
        } else {
          currentIndex = currentIndex + 1;
        }
      }
      // Null only when the query failed or returned no rows.
      currentSong = MusicRetriever.getInstance().getSong(currentIndex);
      // End of songs! It is recommended to clear up and stop itself
      if (currentSong == null) {
        Toast.makeText(this,
          "No available music to play. Get some music with the app and try again.",
          Toast.LENGTH_LONG).show();
        stopPlayback(true);
        // So we were playing on the SD card, but it just got ejected, or something happened
        // So the file no longer exists. Need to remove it from the MediaStore
      } else if (!new File(currentSong.getFilePath()).exists()) {
        Toast.makeText(this, "Cannot read file, maybe your SD Card unmounted?", Toast.LENGTH_LONG)
          .show();
        // Removes the stale MediaStore row and tells the list screen to reload.
        getContentResolver().delete(currentSong.getContentUri(), null, null);
        Bundle b = new Bundle();
        b.putString("ACTION", "REFRESHLIST");
        ListenerRegistry.notifyListeners(4, b);
        stopPlayback(true);
      } else {
        // The row getSong used: past the end it fell back to the first, so Next goes on from there.
        currentIndex = MusicRetriever.getInstance().cursor.getPosition();
        initPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(getApplicationContext(), currentSong.getContentUri());
        // Stays Preparing until onPrepared or onError.
        state = PlayerState.Preparing;
        startForegroundNotification(currentSong.getTitle() + " (loading)");
        mediaPlayer.prepareAsync();
        // A local file needs no Wi-Fi.
        if (wifiLock.isHeld())
          wifiLock.release();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Receives commands from the UI and runs them on the service's handler.
   */
  @Override
  public void onResult(int resultCode, Bundle resultData) {
    // Posted to the service handler so every UI command runs on the same thread as the playback
    // callbacks.
    handler.post(new ActionDispatcher(this, resultData));
  }

  /**
   * Plays a media stream based on the resource URL.
   */
  void playStream(Song newCurrentSong) {
    // Only allow users to play streaming if we're currently playing, paused or stopped.
    if (state != PlayerState.Playing && state != PlayerState.Paused && state != PlayerState.Stopped) {
      return;
    }
    playSongInternal(newCurrentSong);
  }

  /**
   * Stops playback and updates the Notification Bar if necessary.
   */
  void stopPlayback(boolean force) {
    // Without force, only an active or paused session is stopped. force also covers Stopped and
    // Preparing.
    if (state == PlayerState.Playing || state == PlayerState.Paused || force) {
      state = PlayerState.Stopped;
      releasePlayer(true);
      stopSelf();
    }
  }

  void togglePlayback() {
    // In Preparing this calls pause(), which does nothing.
    if (state == PlayerState.Paused || state == PlayerState.Stopped)
      play();
    else
      pause();
  }

  void showNotification(String title) {
    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
        getApplicationContext(), MainActivity.class),
        PendingIntent.FLAG_UPDATE_CURRENT);
    // Needs the notification object created by startForegroundNotification. Every path into
    // onPrepared goes through it first.
    notification.setLatestEventInfo(getApplicationContext(), "mp3REVOLUTION MusicPlayer", title, pi);
    notificationManager.notify(notificationId, notification);
  }

  /**
   * Configures service as a foreground service. A foreground service is a service that's doing
   * something the user is actively aware of (such as playing music), and must appear to the user
   * as a notification. That's why we create the notification here.
   */
  void startForegroundNotification(String tickerText) {
    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
        getApplicationContext(), MainActivity.class),
        PendingIntent.FLAG_UPDATE_CURRENT);
    // Create the notification object
    notification = new Notification();
    notification.tickerText = tickerText;
    notification.icon = R.drawable.ic_media_play;
    // Ongoing, so the user cannot swipe it away while music plays.
    notification.flags |= Notification.FLAG_ONGOING_EVENT;
    notification.setLatestEventInfo(getApplicationContext(), "mp3REVOLUTION MusicPlayer",
      tickerText, pi);
    startForeground(notificationId, notification);
  }

  void playSongInternal(Song newCurrentSong) {
    state = PlayerState.Stopped;
    releasePlayer(false);
    currentSong = newCurrentSong;
    try {
      if (currentSong != null) {
        isStreaming = true;
        initPlayer();
        bufferedProgress = 0;
        state = PlayerState.Preparing;
        startForegroundNotification(currentSong.getArtist() + " - " + currentSong.getTitle());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Start the thread to prepare the player
        new Thread(new StreamPreparer(this)).start();
        // If we're streaming from the network, we need Wi-Fi
        if (isStreaming) {
          // Keeps Wi-Fi awake during the stream. releasePlayer releases it on pause, stop or song
          // change; play() takes it again on resume.
          wifiLock.acquire();
          // But if we're playing local files, we can release the lock
        } else if (wifiLock.isHeld()) {
          wifiLock.release();
        }
      } else {
        Toast.makeText(MusicService.this, "Cannot read file :(", Toast.LENGTH_LONG).show();
        stopPlayback(true);
      }
    } catch (Exception e) {
      Log.e(TAG, "IOException playing next song: " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Always updates the UI, stops progress ticks and leaves the foreground state. Only when
   * isStopped is the MediaPlayer itself released, so a paused player can resume.
   */
  void releasePlayer(boolean isStopped) {
    Bundle b = new Bundle();
    b.putString("ACTION", "TOGGLE_PLAY_BUTTON");
    b.putBoolean("SONG_IS_PLAYING", false);
    // Lets the UI tell a full stop from a pause.
    b.putBoolean("SONG_IS_STOPPED", isStopped);
    ListenerRegistry.notifyListeners(0, b);
    // Inform the seek bar to stop updating
    handler.removeCallbacks(progressRunnable);
    // Leave the foreground state and remove the notification
    stopForeground(true);
    if (isStopped) {
      if (mediaPlayer != null) {
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
    if (wifiLock != null && wifiLock.isHeld()) {
      wifiLock.release();
    }
  }

  /**
   * From Stopped state we play the next song; from Paused state we resume playing.
   */
  void play() {
    // Stopped plays the next song, not the last one, because currentIndex advances.
    if (state == PlayerState.Stopped) {
      playSong(-1);
    } else if (state == PlayerState.Paused) {
      state = PlayerState.Playing;
      // Re-enters the foreground, because pause left it through releasePlayer.
      startForegroundNotification(currentSong.getTitle() + " (playing)");
      // A stream takes back the Wi-Fi lock that pause released.
      if (isStreaming)
        wifiLock.acquire();
      startPlayback();
    }
  }

  /**
   * From Play state to Pause state we stop playing. Only call this if current state is play.
   */
  void pause() {
    if (state == PlayerState.Playing) {
      state = PlayerState.Paused;
      mediaPlayer.pause();
      // releasePlayer(false) keeps the prepared player, so play() can resume from the same
      // position.
      releasePlayer(false);
    }
  }

  void rewind() {
    if (state == PlayerState.Playing || state == PlayerState.Paused) {
      // Restarts the current song.
      mediaPlayer.seekTo(0);
    }
  }

  void skip() {
    if (state == PlayerState.Playing || state == PlayerState.Paused) {
      playSong(-1);
    }
  }

  void stop() {
    stopPlayback(false);
  }

  /**
   * Periodically refreshes the UI with the playback progress.
   */
  private Runnable progressRunnable = new ProgressUpdater(this);

  private void scheduleProgressUpdate() {
    // Restart the periodic progress updates
    handler.removeCallbacks(progressRunnable);
    // The first tick comes after 100 ms. ProgressUpdater then reposts itself.
    handler.postDelayed(progressRunnable, 100L);
  }

  final void fastForward() {
    int curPos = mediaPlayer.getCurrentPosition();
    // Steps 1000 ms, clamped to the end: position 179 500 of 180 000 seeks to 180 000.
    if (curPos + 1000 <= mediaPlayer.getDuration()) {
      // Seek to the new position first
      curPos = curPos + 1000;
      seekTo(curPos);
    } else {
      seekTo(mediaPlayer.getDuration());
    }
  }

  final void fastBackward() {
    int curPos = mediaPlayer.getCurrentPosition();
    // Steps back 1000 ms, clamped at 0: position 400 seeks to 0.
    if (curPos - 1000 >= 0) {
      // Seek to the new position first
      curPos = curPos - 1000;
      seekTo(curPos);
    } else {
      seekTo(0);
    }
  }

  final void playPrevious() {
    // At index 0, or before anything was played (-99), this replays index 0.
    if (currentIndex > 0) {
      playSong(currentIndex - 1);
    } else
      playSong(0);
  }

  /**
   * Seeks to the given position while playing; otherwise only reports the current position to
   * the UI.
   * 
   * @param positionMs target position in milliseconds
   */
  public void seekTo(int positionMs) {
    if (mediaPlayer != null) {
      // Progress ticks are paused around the seek so the bar does not show the old position in
      // between.
      if (mediaPlayer.isPlaying()) {
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.seekTo(positionMs);
        scheduleProgressUpdate();
      } else {
        Bundle b = new Bundle();
        b.putString("ACTION", "REFRESHUI");
        b.putInt("SONG_POSITION", mediaPlayer.getCurrentPosition());
        ListenerRegistry.notifyListeners(4, b);
        ListenerRegistry.notifyListeners(0, b);
      }
    }
  }
}
