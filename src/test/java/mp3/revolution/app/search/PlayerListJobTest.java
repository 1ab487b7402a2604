package mp3.revolution.app.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.SearchSite;
import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.MediaScanHelper;
import mp3.revolution.app.feedback.MediaUtils;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.player.MusicService;
import mp3.revolution.app.update.MainActivity;

/** The Player tab: its music list, the filter, and the tag editor (edit tags, delete, play). */
@RunWith(RobolectricTestRunner.class)
public class PlayerListJobTest {
  static final String SAVED = "FVmxjd2VHTXlUWGhq", NOT_SAVED = "5VmxkNGIxTXlWbGhU"; // hidden toasts
  /**
   * The order matters: save() takes its values in this order, and fields() joins the texts in it.
   */
  static final int[] FIELDS = {R.id.etFilename, R.id.etTitle, R.id.etArtist, R.id.etAlbum};
  final Application app = RuntimeEnvironment.getApplication();
  ActivityController<MainActivity> controller;
  PlaylistSearchFragment f;

  @Before
  public void setUp() throws Exception {
    Host.install();
    AppSettings.init(app);
    // AppSettings outlives a test: a user who agreed to the terms, before the Player hint.
    AppSettings.getInstance().putBoolean(AppSettings.termsAgreedLabel, true);
    AppSettings.getInstance().putBoolean(AppSettings.playerDialogLabel, true);
    // Songs go into one folder per artist, which the folder-removal checks rely on.
    AppSettings.getInstance().putBoolean(AppSettings.createArtistSubfolderLabel, true);
  }

  @After
  public void tearDown() {
    if (controller != null) controller.pause().stop().destroy();
    Host.shutdown();
  }

  /** Writes an mp3 (as many seconds long as its title has letters) and scans it as the app does. */
  File put(File file, String artist, String title) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), SearchSite.mp3(artist, title, title.length()));
    new MediaScanHelper(app, file);
    // The scan is asynchronous, so this waits until the store holds exactly one row for this path.
    assertTrue(Host.runUntil(() -> {
      try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
          "_data = ?", new String[] {file.getPath()}, null)) {
        return c.getCount() == 1;
      }
    }, 10000));
    return file;
  }

  File song(String artist, String title) throws Exception {
    return put(new File(MediaUtils.getMusicFilePath(app, artist), artist + " - " + title + ".mp3"), artist, title);
  }

  /** Starts the app and opens the Player tab, answering its hint. */
  void openPlayer() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    Host.step();
    ((TabHost) controller.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
    Host.step();
    // Answers the Player hint, which playerDialogLabel still asks for. The fragment tag is the one
    // FragmentPagerAdapter gives page 2 of the pager.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    f = (PlaylistSearchFragment) controller.get().getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":2");
  }

  ListView list() {
    return f.getView().findViewById(R.id.MusicList);
  }

  /** The rows shown, as "artist|title". */
  List<String> rows() {
    // Lays out the rows, so getChildAt sees them.
    shadowOf(list()).populateItems();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list().getChildCount(); i++) rows.add(fields(list().getChildAt(i), R.id.artistHolder, R.id.titleHolder));
    return rows;
  }

  void waitRows(String... expected) {
    // runUntil's result is ignored so that the assertEquals after it reports the rows actually
    // shown.
    Host.runUntil(() -> rows().equals(Arrays.asList(expected)), 10000);
    assertEquals(Arrays.asList(expected), rows());
  }

  /** Waits until the list has re-read the store: its cursor holds the file with that album. */
  void waitListed(File file, String album) {
    assertTrue(Host.runUntil(() -> {
      Cursor c = ((CursorAdapter) list().getAdapter()).getCursor();
      for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
        if (c.getString(c.getColumnIndex("_data")).equals(file.getPath()) && c.getString(c.getColumnIndex("album")).equals(album)) return true;
      }
      return false;
    }, 10000));
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  /** The texts of these views, joined with '|'; by default the tag editor's fields. */
  static String fields(View p, int... ids) {
    List<String> texts = new ArrayList<>();
    for (int id : ids.length > 0 ? ids : FIELDS) texts.add(text(p, id));
    return String.join("|", texts);
  }

  PopupWindow window() {
    return ReflectionHelpers.getField(f.menuHelper, "window");
  }

  /** Taps the row and returns the tag editor's content. */
  View tap(int position) {
    shadowOf(list()).performItemClick(position);
    assertTrue(window().isShowing());
    return window().getContentView();
  }

  /** Edit tags, types into the fields (null: left as shown), Save; returns the toast. */
  String save(int position, String... values) {
    View p = tap(position);
    p.findViewById(R.id.btnEditTags).performClick();
    // values needs at least four entries, in FIELDS order.
    for (int i = 0; i < 4; i++) if (values[i] != null) ((EditText) p.findViewById(FIELDS[i])).setText(values[i]);
    // Reset so that the wait below sees only this save's toast.
    ShadowToast.reset();
    p.findViewById(R.id.btnSave).performClick();
    assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void listShowsMusicFolderSongsAndTheEditorsButtons() throws Exception {
    song("Zed Band", "Alpha");
    File waterloo = song("Abba", "Waterloo");
    // A file outside the music folder is not listed.
    put(new File(Environment.getExternalStorageDirectory(), "Music/Outer - Outside.mp3"), "Outer", "Outside");
    openPlayer();
    waitRows("Zed Band|Alpha", "Abba|Waterloo");
    // Waterloo has 8 letters, so it is an 8-second song: 0m:08s.
    assertEquals("0m:08s|" + MediaUtils.formatFileSize(waterloo.length()),
        fields(list().getChildAt(1), R.id.durationHolder, R.id.sizeHolder));

    View p = tap(1);
    assertEquals("Abba - Waterloo.mp3", text(p, R.id.txtMenuHeader));
    p.findViewById(R.id.btnEditTags).performClick();
    assertEquals(View.VISIBLE, p.findViewById(R.id.llEdit).getVisibility());
    assertTrue(fields(p).startsWith("Abba - Waterloo.mp3|Waterloo|Abba|"));
    p = tap(1); // opens again on the button row
    assertEquals(View.VISIBLE, p.findViewById(R.id.llButtons).getVisibility());
    p.findViewById(R.id.btnCoverArt).performClick();
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Coverart grabber"));
    p.findViewById(R.id.btnPlay).performClick();
    Intent play = shadowOf(app).peekNextStartedService();
    assertEquals(MusicService.ACTION_NEW, play.getAction());
    assertEquals(1, play.getIntExtra("SONGID", -1));
    assertFalse(window().isShowing());
    Host.step();
    assertTrue(Host.service(MusicService.class) != null);
  }

  @Test
  public void tagSaveWritesTagsMovesTheFileAndRelists() throws Exception {
    File old = song("Abba", "Waterloo");
    song("Zed Band", "Alpha");
    openPlayer();
    waitRows("Zed Band|Alpha", "Abba|Waterloo");
    View p = tap(1);
    p.findViewById(R.id.btnEditTags).performClick();
    ((EditText) p.findViewById(R.id.etTitle)).setText("Mamma Mia");
    ((EditText) p.findViewById(R.id.etArtist)).setText("ABBA");
    ((EditText) p.findViewById(R.id.etAlbum)).setText("Gold");
    // Done on the album field saves; the writing shows on the ongoing-event line while it runs.
    List<Runnable> held = new ArrayList<>();
    // The AsyncTask's work is queued instead of run, so its in-progress state can be checked.
    // Resetting the executor and running the held work lets it finish.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    ((EditText) p.findViewById(R.id.etAlbum)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    shadowOf(Looper.getMainLooper()).idle();
    TextSwitcher events = controller.get().findViewById(R.id.ongoingSwitcher);
    assertEquals("Writing ID3 tags", ((TextView) events.getCurrentView()).getText().toString());
    assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ongoingProgress).getVisibility());
    assertFalse(p.findViewById(R.id.btnSave).isEnabled());
    ShadowPausedAsyncTask.overrideExecutor(null);
    held.forEach(Runnable::run);

    waitRows("Zed Band|Alpha", "ABBA|Mamma Mia");
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(SAVED));
    Song saved = ReflectionHelpers.getField(f.menuHelper, "song");
    assertEquals("Mamma Mia|ABBA|Gold", saved.getTitle() + "|" + saved.getArtist() + "|" + saved.getAlbum());
    assertFalse(window().isShowing());
    assertEquals(View.GONE, controller.get().findViewById(R.id.ongoingProgress).getVisibility());
    // The Abba folder is left empty by the move and goes with it.
    assertFalse(old.exists() || old.getParentFile().exists());
    assertTrue(new File(MediaUtils.getMusicFilePath(app, "ABBA"), "ABBA - Mamma Mia.mp3").isFile());
    // The editor shows the store's new values (saveEdits' song object is not shown again).
    assertEquals("ABBA - Mamma Mia.mp3|Mamma Mia|ABBA|Gold", fields(tap(1)));
  }

  @Test
  public void saveNameRules() throws Exception {
    File file = song("Abba", "Waterloo");
    openPlayer();
    waitRows("Abba|Waterloo");
    // Title and artist unchanged: the file stays where it is, with its new album.
    assertTrue(save(0, null, null, null, "Gold").startsWith(SAVED));
    waitListed(file, "Gold");
    assertEquals("Abba - Waterloo.mp3|Waterloo|Abba|Gold", fields(tap(0)));
    // A value with '/', or an empty one, keeps the old; a typed file name gets the extension.
    assertTrue(save(0, "my song", "A/B", "", "").startsWith(SAVED));
    assertFalse(file.exists());
    file = new File(file.getParentFile(), "my song.mp3");
    waitListed(file, "Gold");
    // The rows show tags, not file names, so the rename leaves them as they were.
    assertEquals(Arrays.asList("Abba|Waterloo"), rows());
    assertTrue(fields(tap(0)).endsWith("|Waterloo|Abba|Gold"));
    // A name with '/' is rebuilt from title and artist; without artist folders it goes to the
    // music folder, and the emptied artist folder goes.
    AppSettings.getInstance().putBoolean(AppSettings.createArtistSubfolderLabel, false);
    // The name "x/y" is rebuilt from the tags as "Abba - Fernando.mp3".
    assertTrue(save(0, "x/y", "Fernando", null, null).startsWith(SAVED));
    waitRows("Abba|Fernando");
    assertFalse(file.getParentFile().exists());
    file = new File(MediaUtils.getMusicFilePath(app, null), "Abba - Fernando.mp3");
    waitListed(file, "Gold");
    // A failed save (the file is gone) puts the fields back.
    assertTrue(file.delete());
    assertTrue(save(0, null, "Nope", "Nobody", null).startsWith(NOT_SAVED));
    View p = window().getContentView();
    assertEquals("Abba - Fernando.mp3|Fernando|Abba|Gold", fields(p));
    assertTrue(window().isShowing() && p.findViewById(R.id.llButtons).isShown() && p.findViewById(R.id.btnSave).isEnabled());
  }

  @Test
  public void tagSaveGivesAFileWithoutTagsItsTags() throws Exception {
    byte[] mp3 = SearchSite.mp3("Band", "Song", 3);
    File file = new File(MediaUtils.getMusicFilePath(app, null), "Untagged.mp3");
    file.getParentFile().mkdirs();
    // Only the MPEG frames, without the ID3 tag in front of them.
    Files.write(file.toPath(), Arrays.copyOfRange(mp3, 10 + (mp3[6] << 21 | mp3[7] << 14 | mp3[8] << 7 | mp3[9]), mp3.length));
    new MediaScanHelper(app, file);
    openPlayer();
    // The untagged file shows the store's unknown artist and its file name as the title.
    waitRows(MediaStore.UNKNOWN_STRING + "|Untagged");
    assertTrue(save(0, null, "Song", "Band", null).startsWith(SAVED));
    waitRows("Band|Song");
  }

  @Test
  public void deleteAsksThenRemovesFileFolderAndRow() throws Exception {
    File waterloo = song("Abba", "Waterloo");
    File fernando = song("Abba", "Fernando");
    openPlayer();
    waitRows("Abba|Fernando", "Abba|Waterloo");
    tap(1).findViewById(R.id.btnDelete).performClick();
    Dialog ask = ShadowDialog.getLatestDialog();
    // The question shows the full path of the file to be deleted.
    assertEquals("Delete this file?|" + waterloo.getPath(), fields(ask.getWindow().getDecorView(), R.id.txtTitle, R.id.txtMessage));
    ask.findViewById(R.id.btnNegative).performClick();
    assertFalse(ask.isShowing());
    assertTrue(waterloo.isFile() && window().isShowing());

    window().getContentView().findViewById(R.id.btnDelete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    assertEquals("The file was deleted.", ShadowToast.getTextOfLatestToast());
    assertFalse(waterloo.exists() || window().isShowing());
    waitRows("Abba|Fernando");
    // The Abba folder still holds Fernando, so it stays.
    assertTrue(fernando.getParentFile().isDirectory());
  }

  @Test
  public void failedDeleteKeepsFileAndRow() throws Exception {
    File file = song("Abba", "Waterloo");
    openPlayer();
    waitRows("Abba|Waterloo");
    // What stands at the song's path cannot be deleted: a folder that is not empty.
    assertTrue(file.delete() && new File(file, "keep").mkdirs());
    tap(0).findViewById(R.id.btnDelete).performClick();
    Dialog ask = ShadowDialog.getLatestDialog();
    ask.findViewById(R.id.btnPositive).performClick();
    assertEquals("The file could not be deleted.", ShadowToast.getTextOfLatestToast());
    assertFalse(ask.isShowing());
    assertTrue(file.exists() && window().isShowing());
    // After 200 ms of settling, the row is still listed.
    Host.settle(200);
    assertEquals(Arrays.asList("Abba|Waterloo"), rows());
    // Once it can go, it goes with its row, and the artist folder it leaves empty goes too.
    assertTrue(new File(file, "keep").delete());
    window().getContentView().findViewById(R.id.btnDelete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    waitRows();
    assertFalse(file.getParentFile().exists());
    assertTrue(list().getEmptyView().isShown());
  }

  @Test
  public void filterByTitleOrArtistWithinTheMusicFolder() throws Exception {
    song("Zed Band", "Alpha");
    song("Abba", "Waterloo");
    String folder = MediaUtils.getMusicFilePath(app, null);
    // folder + "2" shares the music folder's path as a prefix but lies outside it, so its song is
    // never listed. The nested folder below is listed.
    put(new File(folder + "2/Abba - Outside.mp3"), "Abba", "Outside");
    put(new File(folder, "Loose/Deep/Zed Band - Deep.mp3"), "Zed Band", "Deep");
    openPlayer();
    waitRows("Zed Band|Alpha", "Zed Band|Deep", "Abba|Waterloo");
    EditText search = f.getView().findViewById(R.id.searchText);
    // The filter ignores case: "ABBA" matches Abba, and "dee" matches Deep.
    search.setText("ABBA");
    waitRows("Abba|Waterloo");
    search.setText("dee");
    waitRows("Zed Band|Deep");
    assertTrue(fields(tap(0)).startsWith("Zed Band - Deep.mp3|Deep|Zed Band|"));
    // A short press on clear only hints; a long one empties the field.
    View clear = f.getView().findViewById(R.id.clear_searchText);
    clear.performClick();
    assertEquals("Press long to clear searchbar.", ShadowToast.getTextOfLatestToast());
    assertEquals("dee", search.getText().toString());
    clear.performLongClick();
    assertEquals("", search.getText().toString());
    waitRows("Zed Band|Alpha", "Zed Band|Deep", "Abba|Waterloo");
  }
}
