package mp3.revolution.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.MediaStoreProvider;
import host.SearchSite;
import mp3.revolution.app.R;
import mp3.revolution.app.StorageUtils;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DownloadTracker;
import mp3.revolution.app.feedback.MediaScanHelper;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.update.MainActivity;

/** Settings tab, settings and player controls. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobTest {
  private MainActivity a;
  /**
   * A test may start more than one activity (the checkbox test does), so all of them are kept here
   * for end.
   */
  private final List<ActivityController<MainActivity>> started = new ArrayList<>();

  @Before
  public void settings() { AppSettings.init(RuntimeEnvironment.getApplication()); }

  /** Ends the activities as Android would, so the next test's start registers its own receivers. */
  @After
  public void end() {
    for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    Host.shutdown();
  }

  /** Runs what is due and draws a frame, which ends the pager's smooth scrolls as a display does. */
  void idle() {
    // Runs everything due within one second on the main looper, including delayed tasks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View d = a.getWindow().getDecorView();
    // The bitmap matches the decor view's size so the whole window is drawn; the final idle runs
    // anything the drawing posted.
    Canvas c = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
    d.draw(c);
    d.draw(c);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts the app as a user who agreed to the terms and read the tab hints before. */
  void start(Object... settings) {
    AppSettings s = AppSettings.getInstance();
    s.putBoolean(AppSettings.termsAgreedLabel, true);
    s.putBoolean(AppSettings.searchDialogLabel, false);
    s.putBoolean(AppSettings.playerDialogLabel, false);
    // Extra settings come as alternating key/value pairs, such as (fullScreenLabel, false); they
    // are written after the defaults, so they can override them. Keys must be Strings and values
    // Booleans.
    for (int i = 0; i < settings.length; i += 2) s.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
    started.add(Robolectric.buildActivity(MainActivity.class).setup());
    a = started.get(started.size() - 1).get();
    idle();
  }

  TabWidget tabs() { return (TabWidget) a.findViewById(android.R.id.tabs); }
  void tab(int i) { tabs().getChildTabViewAt(i).performClick(); idle(); }
  ViewPager pager() { return (ViewPager) a.findViewById(R.id.pager); }
  int controls() { return a.findViewById(R.id.controlsPanel).getVisibility(); }
  CheckBox box(int id) { return (CheckBox) a.findViewById(id); }
  /**
   * Settings are always opened from tab 0's preferences button.
   */
  void openSettings() { tab(0); a.findViewById(R.id.btnPrefs).performClick(); idle(); }
  /**
   * Clicks only when the state differs, so calling it twice with the same value does nothing more.
   */
  void check(int id, boolean on) { if (box(id).isChecked() != on) box(id).performClick(); }
  boolean stored(String key) { return AppSettings.getInstance().getBoolean(key, false); }
  String folder() { return AppSettings.getInstance().getString(AppSettings.downloadFolderLabel, null); }

  /** Where a found song "Ar - T" is downloaded to. */
  String downloadPath() throws Exception {
    // The empty url does not matter here; only getFilePath is used, and its result follows the
    // folder and artist-subfolder settings.
    return new Song(new JSONObject().put("title", "T").put("artist", "Ar").put("duration", 9).put("url", "")).getFilePath(a);
  }

  /** The view of the pager's page at pos. */
  View page(int pos) {
    return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView();
  }

  /** Whether the search bar of the page at pos is its first row (f_s_t, f_p_t). */
  boolean barOnTop(int pos) {
    // The search field's parent is the bar row; index 0 in the page layout means the bar is on
    // top.
    View row = (View) page(pos).findViewById(R.id.searchText).getParent();
    return ((ViewGroup) row.getParent()).indexOfChild(row) == 0;
  }

  void closeSettings() {
    // Settings close from the button on tab 4's own indicator.
    tabs().getChildTabViewAt(4).findViewById(R.id.close).performClick();
    idle();
  }

  /** Tab row and pager have the same count and show the same page. */
  void assertInStep(int count, int current) {
    assertEquals(count, tabs().getTabCount());
    assertEquals(count, pager().getAdapter().getCount());
    assertEquals(current, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
    assertEquals(current, pager().getCurrentItem());
  }

  @Test
  public void settingsTabOpensStoresASettingAndCloses() {
    start();
    openSettings();
    // Opening settings adds the fifth tab and shows it.
    assertInStep(5, 4);
    assertEquals(View.VISIBLE, tabs().getChildTabViewAt(4).findViewById(R.id.close).getVisibility());
    // Turning the box off first makes the click below turn it on, whatever start stored.
    check(R.id.cbSettingsMusicPlayer, false);
    box(R.id.cbSettingsMusicPlayer).performClick();
    assertTrue(stored(AppSettings.musicPlayerLabel));
    tab(3);
    // With musicPlayer stored on, the controls show on tab 3.
    assertEquals(View.VISIBLE, controls());
    // Swiped back to the settings page, then closed.
    pager().setCurrentItem(4);
    idle();
    closeSettings();
    // Closing removes the fifth tab, and both tab row and pager go back to page 0.
    assertInStep(4, 0);
    tab(3);
    assertInStep(4, 3);
    // Again from the Search tab's hint.
    AppSettings.getInstance().putBoolean(AppSettings.searchDialogLabel, true);
    tab(1);
    // The Search hint's negative button also opens the Settings tab.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
    idle();
    assertInStep(5, 4);
    closeSettings();
    assertInStep(4, 0);
  }

  @Test
  public void checkboxesShowStoredValuesAndTakeEffect() throws Exception {
    // All eight checkbox settings are given so each box's state is known.
    start(AppSettings.searchFileSizeLabel, true, AppSettings.searchCoverArtLabel, true, AppSettings.leaveAppLabel, false,
        AppSettings.fullScreenLabel, false, AppSettings.musicPlayerLabel, true, AppSettings.searchBarAtBottomLabel, false,
        AppSettings.playerSearchBarAtBottomLabel, false, AppSettings.createArtistSubfolderLabel, false);
    assertTrue(barOnTop(1));
    tab(2);
    assertTrue(barOnTop(2));
    openSettings();
    ViewGroup all = (ViewGroup) box(R.id.cbSettingsMusicPlayer).getParent();
    // The first eight children of the boxes' parent are the checkboxes, each tagged with its
    // settings key.
    for (int i = 0; i < 8; i++) {
      CheckBox b = (CheckBox) all.getChildAt(i);
      assertEquals(stored(b.getTag().toString()), b.isChecked());
    }
    assertFalse(downloadPath().contains("/Ar/"));
    // All five of these start off, so one click turns each on and stores true.
    for (int id : new int[] {R.id.cbSettingsSearchBarBottom, R.id.cbSettingsPlayerSearchBarBottom,
        R.id.cbSettingsCreateArtistSubfolder, R.id.cbSettingsFullScreen, R.id.cbSettingsLeaveAppWithC}) {
      box(id).performClick();
      assertTrue(stored(box(id).getTag().toString()));
    }
    assertTrue(downloadPath().contains("/Ar/Ar - T.mp3"));
    tab(1);
    assertFalse(barOnTop(1));
    assertFalse(barOnTop(2));
    // With leaveApp now on, a single Back press finishes the activity.
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(a.isFinishing());
    // Flags are read from the first activity, started with fullScreen off, before the second one
    // starts.
    int flags = a.getWindow().getAttributes().flags;
    // The second start stores searchFileSize off, which its Settings tab should then show.
    start(AppSettings.searchFileSizeLabel, false);
    assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The second activity reads fullScreen as on and sets the flag at start.
    assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    // The started app's Settings tab shows what is stored now.
    openSettings();
    assertFalse(box(R.id.cbSettingsSearchFileSize).isChecked());
  }

  @Test
  public void controlsShowOnPlayerTabAndElsewhereOnlyWithTheSetting() {
    start();
    openSettings();
    // With the setting off, the controls show on the player tab only while its search field has no
    // focus, and never on the Search tab.
    check(R.id.cbSettingsMusicPlayer, false);
    tab(2);
    assertEquals(View.VISIBLE, controls());
    View playerSearch = page(2).findViewById(R.id.searchText);
    playerSearch.requestFocus();
    assertEquals(View.GONE, controls());
    playerSearch.clearFocus();
    assertEquals(View.VISIBLE, controls());
    tab(1);
    assertEquals(View.GONE, controls());
    View search = page(1).findViewById(R.id.searchText);
    search.requestFocus();
    search.clearFocus();
    assertEquals(View.GONE, controls());

    tab(4);
    // With the setting on, the Search tab also shows the controls, hiding them only while its
    // field has focus.
    check(R.id.cbSettingsMusicPlayer, true);
    tab(1);
    assertEquals(View.VISIBLE, controls());
    search = page(1).findViewById(R.id.searchText);
    search.requestFocus();
    assertEquals(View.GONE, controls());
    search.clearFocus();
    assertEquals(View.VISIBLE, controls());
  }

  /** Writes an MP3 into the folder and scans it into the media store. */
  File song(String folder, String artist, String title) throws Exception {
    File f = new File(folder, artist + " - " + title + ".mp3");
    f.getParentFile().mkdirs();
    // The file gets the bytes SearchSite.mp3 returns for this artist, title and 3.
    Files.write(f.toPath(), SearchSite.mp3(artist, title, 3));
    // Constructing MediaScanHelper scans the file; Host.step follows before the file is returned.
    new MediaScanHelper(a, f);
    Host.step();
    return f;
  }

  @Test
  public void eventsLineShowsWhileTagsAreWritten() throws Exception {
    // The media provider is registered before the activity starts, so the player list can query
    // it.
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    start();
    song(StorageUtils.getStoragePath(a), "Ar", "Tagged");
    tab(2);
    ListView list = (ListView) page(2).findViewById(R.id.MusicList);
    assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
    idle();
    list.performItemClick(list.getChildAt(0), 0, 0);
    View editor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    editor.findViewById(R.id.btnEditTags).performClick();
    PausedExecutorService background = new PausedExecutorService();
    // The tag-writing task is held in a paused executor, so the events line stays visible until
    // runAll.
    ShadowPausedAsyncTask.overrideExecutor(background);
    editor.findViewById(R.id.btnSave).performClick();
    idle();
    TextSwitcher line = (TextSwitcher) a.findViewById(R.id.ongoingSwitcher);
    View bar = a.findViewById(R.id.ongoingProgress);
    assertEquals(View.VISIBLE, line.getVisibility());
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals("Writing ID3 tags", ((TextView) line.getCurrentView()).getText().toString());
    // Tapping the bar expands the line into the list of ongoing events.
    bar.performClick();
    idle();
    assertEquals("ongoing events:\n- Writing ID3 tags", ((TextView) line.getCurrentView()).getText().toString());
    background.runAll();
    idle();
    // Once the task has run, both the bar and the line hide.
    assertEquals(View.GONE, bar.getVisibility());
    assertEquals(View.GONE, line.getVisibility());
  }

  @Test
  public void folderFieldsFollowEachOtherAndRejectEmptyOrSlash() throws Exception {
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    start();
    String storage = Environment.getExternalStorageDirectory().getPath();
    // One song sits in the default folder and one in Music, so the later player search shows which
    // folder the list reads.
    song(storage + "/mp3REVOLUTION", "Old", "Song one");
    song(storage + "/Music", "New", "Song two");
    openSettings();
    EditText player = (EditText) a.findViewById(R.id.etPlayerFolder);
    EditText download = (EditText) a.findViewById(R.id.etDownloadFolder);
    player.requestFocus();
    // Typing in either field mirrors into the other; the value is stored when focus leaves.
    player.setText("Tunes");
    assertEquals("Tunes", download.getText().toString());
    download.requestFocus();
    assertEquals("Tunes", folder());
    // An empty name or one with '/' is rejected on focus loss: a toast appears, both fields go
    // back to the stored "Tunes", and focus returns to the download field.
    for (String bad : new String[] {"", "Tu/nes"}) {
      ShadowToast.reset();
      download.setText(bad);
      assertEquals(bad, player.getText().toString());
      player.requestFocus();
      idle();
      assertEquals("Don't do fancy things!", ShadowToast.getTextOfLatestToast());
      assertEquals("Tunes", player.getText().toString());
      assertEquals("Tunes", download.getText().toString());
      assertTrue(download.isFocused());
      assertFalse(player.isFocused());
    }
    ShadowToast.reset();
    download.setText("Music");
    player.requestFocus();
    idle();
    assertEquals("Music", folder());
    // A valid folder is stored with no toast.
    assertNull(ShadowToast.getTextOfLatestToast());

    assertTrue(downloadPath().startsWith(storage + "/Music/"));
    tab(2);
    ListView list = (ListView) page(2).findViewById(R.id.MusicList);
    ((EditText) page(2).findViewById(R.id.searchText)).setText("song");
    assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
    Cursor row = (Cursor) list.getAdapter().getItem(0);
    assertEquals("Song two", row.getString(row.getColumnIndex("title")));
  }

  @Test
  public void limitBarShowsAndStoresThirtyPlusItsPositionAndSearchHonoursIt() throws Exception {
    // Only this test calls Host.install, before start.
    Host.install();
    start();
    openSettings();
    SeekBar limit = (SeekBar) a.findViewById(R.id.sbSearchLimit);
    TextView value = (TextView) a.findViewById(R.id.tvSearchLimitValue);
    // Bar positions 0 and 470 give limits of 30 and 500, shown and stored.
    for (int position : new int[] {0, 470}) {
      limit.setProgress(position);
      idle();
      assertEquals(String.valueOf(30 + position), value.getText().toString());
      assertEquals(30 + position, AppSettings.getInstance().getInt(AppSettings.searchLimitLabel, -1));
    }
    // Below the bar's least value, so the catalogue has more songs than the limit.
    AppSettings.getInstance().putInt(AppSettings.searchLimitLabel, 2);
    tab(1);
    // DownloadTracker.songs is static, so it is cleared here so that it counts only this search's
    // songs.
    DownloadTracker.songs.clear();
    ((EditText) page(1).findViewById(R.id.searchText)).setText("a");
    page(1).findViewById(R.id.btnSearch).performClick();
    assertTrue(Host.runUntil(() -> !DownloadTracker.songs.isEmpty(), 10000));
    // Exactly two songs, the stored limit, although "a" matches more.
    assertEquals(2, DownloadTracker.songs.size());
  }
}
