/*
 * Drives the music player end to end under Robolectric. Each test starts MainActivity on its third
 * tab and writes generated mp3 files into the music folder through the media scanner. It then acts
 * as a user would, through list taps, control buttons, seek-bar touches, headset broadcasts and
 * call-state changes, and checks the MusicService's MediaPlayer shadow state, the on-screen
 * controls and the toasts. Time moves only through advance, which idles the main looper for a span
 * and then steps the Host, so positions and progress ticks follow the simulated clock. Settings
 * and the MusicRetriever singleton are reset before the activity is built.
 */
package mp3.revolution.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.SearchSite;
import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.MediaScanHelper;
import mp3.revolution.app.feedback.MediaUtils;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.update.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;
  private MainActivity a;

  @Before
  public void start() throws Exception {
    Host.install();
    // A fresh process: an earlier test's retriever holds that test's resolver and cursor.
    ReflectionHelpers.setStaticField(MusicRetriever.class, "instance", null);
    // Initialised before the puts below, which all go through getInstance.
    AppSettings.init(app);
    // A user who has agreed to the terms and answered the tab hints.
    AppSettings.getInstance().putBoolean(AppSettings.termsAgreedLabel, true);
    AppSettings.getInstance().putBoolean(AppSettings.playerDialogLabel, false);
    AppSettings.getInstance().putBoolean(AppSettings.searchDialogLabel, false);
    // setup() takes the activity through create, start and resume, so every setting above has to
    // be in place already.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    a = controller.get();
    // Index 2 is the tab that holds MusicList and the playback controls used by every test.
    tab(2);
  }

  @After
  public void end() {
    // Takes the activity back through its lifecycle in order before the Host is shut down.
    controller.pause().stop().destroy();
    Host.shutdown();
  }

  /**
   * Clicks the tab's indicator view, then steps the Host so the work posted by the switch has run
   * before the caller looks up views.
   */
  private void tab(int i) {
    ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
    Host.step();
  }

  /** Writes each (artist, title, seconds) to the music folder, scans it as a download does, waits for the list. */
  private ListView addSongs(Object... songs) throws Exception {
    ListView list = a.findViewById(R.id.MusicList);
    // Expected row count once the scans land: the current rows plus one per triple, e.g. 2 rows
    // and 6 arguments give 4.
    int n = list.getCount() + songs.length / 3;
    for (int i = 0; i < songs.length; i += 3) {
      File f = file((String) songs[i], (String) songs[i + 1]);
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), SearchSite.mp3((String) songs[i], (String) songs[i + 1], (Integer) songs[i + 2]));
      // Constructing the helper starts the scan; the object itself is not kept.
      new MediaScanHelper(a, f);
    }
    // Fails the test unless the adapter reaches n rows within 5000 ms.
    assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == n, 5000));
    return list;
  }

  private File file(String artist, String title) {
    return new File(MediaUtils.getMusicFilePath(a, artist), artist + " - " + title + ".mp3");
  }

  private static MediaPlayer player() {
    MusicService s = Host.service(MusicService.class);
    // Null while no MusicService runs, e.g. before the first play or after Stop, which the tests
    // assert on.
    return s == null ? null : s.mediaPlayer;
  }

  private static State state() { return player() == null ? null : shadowOf(player()).getState(); }

  private static int position() { return player().getCurrentPosition(); }

  /** Lets ms pass on the clock: playback, progress ticks and posted work go on. */
  private static void advance(long ms) {
    // idleFor moves the looper clock by ms and runs each delayed message that falls due in that
    // span, so playback and progress ticks advance together.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    Host.step();
  }

  private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

  private int buttonImage() {
    // Reads back the resource id the drawable was inflated from, which the tests compare with
    // ic_media_play and ic_media_pause.
    return shadowOf(((ImageButton) a.findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId();
  }

  private void click(int id) {
    a.findViewById(id).performClick();
    Host.step();
  }

  /** The title the controls show once a song plays. */
  private String nowPlaying() {
    // Waits up to 5000 ms for the player to start, then lets 150 ms pass so the controls have
    // taken the new title.
    assertTrue(Host.runUntil(() -> state() == State.STARTED, 5000));
    advance(150);
    return text(R.id.titleText);
  }

  private static void touch(View v, int action, float x) {
    // The down time is 0 and y is fixed at 2; only x varies, and for the seek bar it picks the
    // spot along its width.
    v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 2, 0));
  }

  /** Holds the button for ms, then releases it. */
  private static void hold(View v, long ms) {
    touch(v, MotionEvent.ACTION_DOWN, 2);
    advance(ms);
    touch(v, MotionEvent.ACTION_UP, 2);
    Host.step();
  }

  /** A headset button pressed and released, as Android broadcasts it to the manifest receiver. */
  private void key(int code) {
    // Down and up go out as two broadcasts, as a real press does.
    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
      app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }
    Host.step();
  }

  @Test
  public void playFromTagEditorShowsSongInNotificationAndControls() throws Exception {
    // Rows are ordered by title, so row 1 is "Two" by Beta, the 7-second song.
    ListView list = addSongs("Alpha", "One", 5, "Beta", "Two", 7);
    shadowOf(list).performItemClick(1);
    // Tapping a row opens the tag editor popup, and its Play button starts the song.
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnPlay).performClick();
    assertEquals("Two", nowPlaying());
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getNotification(Host.service(MusicService.class).notificationId);
    // The notification text is the title, then the artist.
    assertEquals("Two - Beta", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    advance(2400);
    assertEquals("Beta", text(R.id.subtitleText));
    // About 2550 ms have passed since start (150 in nowPlaying plus 2400), which shows as 0m:02s.
    assertEquals("0m:02s", text(R.id.elapsedText));
    assertEquals("0m:07s", text(R.id.durationText));
    SeekBar bar = a.findViewById(R.id.seekBar);
    assertEquals(View.VISIBLE, bar.getVisibility());
    // The bar's range is the duration in milliseconds: 7 seconds give 7000.
    assertEquals(7000, bar.getMax());
    assertEquals(position(), bar.getProgress(), 150);
    int before = bar.getProgress();
    advance(1000);
    // One more second of clock moves the bar by about 1000.
    assertEquals(before + 1000, bar.getProgress(), 150);
    assertEquals(R.drawable.ic_media_pause, buttonImage());
  }

  @Test
  public void pauseResumesInPlaceSeekAndHoldMoveAndStopHidesTheBar() throws Exception {
    addSongs("Alpha", "One", 60, "Beta", "Two", 60);
    // With no song chosen, Play starts the first row of the list.
    click(R.id.playPauseButton);
    assertEquals("One", nowPlaying());
    advance(3000);
    click(R.id.playPauseButton);
    int at = position();
    advance(2000);
    assertEquals(State.PAUSED, state());
    // A paused player's position does not move while 2000 ms pass.
    assertEquals(at, position());
    assertEquals(R.drawable.ic_media_play, buttonImage());
    SeekBar bar = a.findViewById(R.id.seekBar);
    assertEquals(View.VISIBLE, bar.getVisibility());
    click(R.id.playPauseButton);
    assertEquals(State.STARTED, state());
    assertEquals(at, position(), 50);

    // Dragging the bar to its middle seeks to the middle of the song.
    touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2);
    touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2);
    advance(100);
    assertEquals(30000, position(), 3000);
    // Holding Next steps forward until released; the release skips no song. Previous steps back.
    at = position();
    // Holding Next for 1500 ms moves more than 5 s ahead within the same song instead of skipping
    // to the next one.
    hold(a.findViewById(R.id.nextButton), 1500);
    assertTrue(position() > at + 5000);
    at = position();
    advance(1000);
    // After release, playback goes on at normal speed: 1000 ms later the position is about 1000 ms
    // further on.
    assertEquals(at + 1000, position(), 100);
    assertEquals("One", nowPlaying());
    at = position();
    hold(a.findViewById(R.id.prevButton), 1500);
    assertTrue(position() < at - 3000);

    click(R.id.stopButton);
    // Stop ends the service itself, not only the playback.
    assertNull(Host.service(MusicService.class));
    assertEquals(View.GONE, bar.getVisibility());
    assertEquals(R.drawable.ic_media_play, buttonImage());
  }

  @Test
  public void songEndsGoOnAroundTheListAndPreviousStaysAtTheFirst() throws Exception {
    // All three songs are 3 s long; by title the order is One, Three, Two.
    addSongs("Alpha", "One", 3, "Gamma", "Three", 3, "Beta", "Two", 3);
    click(R.id.playPauseButton);
    assertEquals("One", nowPlaying());
    // After the last song the list starts over, and goes on from the first.
    for (String next : new String[] {"Three", "Two", "One", "Three"}) {
      // Each 3000 ms is one whole song, so every step is a song ending and the next one starting:
      // One, Three, Two, then One again at the wrap.
      advance(3000);
      assertEquals(next, nowPlaying());
    }
    click(R.id.nextButton);
    assertEquals("Two", nowPlaying());
    click(R.id.nextButton);
    assertEquals("One", nowPlaying());
    // Previous on the first song restarts it; it does not wrap round to the last.
    click(R.id.prevButton);
    assertEquals("One", nowPlaying());
    click(R.id.nextButton);
    assertEquals("Three", nowPlaying());
    click(R.id.prevButton);
    assertEquals("One", nowPlaying());
  }

  @Test
  public void noMusicStopsTheServiceAndAMissingFileLeavesStoreAndList() throws Exception {
    // With an empty list, Play shows a toast and leaves no service running.
    click(R.id.playPauseButton);
    assertEquals("No available music to play. Get some music with the app and try again.", ShadowToast.getTextOfLatestToast());
    assertNull(Host.service(MusicService.class));

    ListView list = addSongs("Alpha", "One", 5, "Beta", "Two", 5);
    // The file goes but its store entry stays, so the list still offers the song.
    assertTrue(file("Beta", "Two").delete());
    shadowOf(list).performItemClick(1);
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnPlay).performClick();
    Host.step();
    assertEquals("Cannot read file, maybe your SD Card unmounted?", ShadowToast.getTextOfLatestToast());
    assertNull(Host.service(MusicService.class));
    // After the failed play, the missing song's row leaves the list and its entry leaves the
    // store; only "One" is left.
    assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
    try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
      assertTrue(c.getCount() == 1 && c.moveToFirst());
      assertEquals("One", c.getString(c.getColumnIndex("title")));
    }
  }

  @Test
  public void previewStreamsTheFoundSongFromItsAddress() {
    tab(1);
    ListView results = a.findViewById(R.id.searchResult);
    View page = results;
    while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
    ((EditText) page.findViewById(R.id.searchText)).setText("weather");
    page.findViewById(R.id.btnSearch).performClick();
    // Waits for at least two results, since rows 0 and 1 are both previewed.
    assertTrue(Host.runUntil(() -> results.getCount() > 1, 10000));
    Song song = (Song) results.getItemAtPosition(0);
    preview(results, 0);
    assertEquals(song.getTitle(), nowPlaying());
    // A preview streams from the song's URL rather than from a local file.
    assertEquals(DataSource.toDataSource(song.getUrl()), shadowOf(player()).getDataSource());
    // The stream holds the Wi-Fi lock while it plays, paused or not.
    MusicService service = Host.service(MusicService.class);
    // The Wi-Fi lock follows the play state: held while playing, released on pause, taken again on
    // resume.
    assertTrue(service.wifiLock.isHeld());
    click(R.id.playPauseButton);
    assertFalse(service.wifiLock.isHeld());
    click(R.id.playPauseButton);
    assertEquals(State.STARTED, state());
    assertTrue(service.wifiLock.isHeld());
    // A source the player refuses at once ends in the error toast, and the next preview plays.
    ShadowMediaPlayer.addException(DataSource.toDataSource(((Song) results.getItemAtPosition(1)).getUrl()), new IOException("refused"));
    preview(results, 1);
    assertTrue(Host.runUntil(() -> "Media player error! Resetting.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    preview(results, 0);
    assertEquals(song.getTitle(), nowPlaying());
  }

  private void preview(ListView results, int row) {
    shadowOf(results).performItemClick(row);
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnPreview).performClick();
  }

  @Test
  public void headsetButtonsUnpluggingAndCallsDriveThePlayer() throws Exception {
    addSongs("Alpha", "One", 60, "Beta", "Two", 60);
    // With no service running, the hook key starts the first song.
    key(KeyEvent.KEYCODE_HEADSETHOOK);
    assertEquals("One", nowPlaying());
    key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertEquals(State.PAUSED, state());
    key(KeyEvent.KEYCODE_HEADSETHOOK);
    assertEquals(State.STARTED, state());
    advance(3000);
    // Three seconds in, Previous restarts the current song instead of going back to the one
    // before.
    key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    assertTrue(position() < 100);
    assertEquals("One", nowPlaying());
    // Previous while paused restarts the song and plays it (onSeekComplete).
    key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    assertEquals(State.STARTED, state());
    key(KeyEvent.KEYCODE_MEDIA_NEXT);
    assertEquals("Two", nowPlaying());

    // Unplugged headphones pause playback and show a toast.
    app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    Host.step();
    assertEquals(State.PAUSED, state());
    assertEquals("Headphones disconnected.", ShadowToast.getTextOfLatestToast());
    key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertEquals(State.STARTED, state());

    // A ringing call pauses, an answered one keeps it paused, its end plays on; so for a call made.
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // Paired with states below: the state each call change must leave the player in.
    int[] calls = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
        TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
    State[] states = {State.PAUSED, State.PAUSED, State.STARTED, State.PAUSED, State.STARTED};
    for (int i = 0; i < calls.length; i++) {
      shadowOf(phone).setCallState(calls[i]);
      Host.step();
      assertEquals(states[i], state());
    }
    // A call while the user has paused leaves it paused when it ends.
    key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    for (int call : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE}) {
      shadowOf(phone).setCallState(call);
      Host.step();
    }
    assertEquals(State.PAUSED, state());
    // The stop key ends the service, as the Stop button does.
    key(KeyEvent.KEYCODE_MEDIA_STOP);
    assertNull(Host.service(MusicService.class));
  }
}
