/*
 * Robolectric tests that drive MainActivity's Search tab through its views and check results,
 * filtering, row sizes and the song info popup. setUp stores fixed settings, start opens the tab
 * and keeps its views in fields, and search or waitForRows type a query and wait until the list is
 * laid out. tapRow then opens a row's popup, which the tests edit, share and preview. Two tests
 * need no activity: one runs a FileSizeTask directly and one has WebFetcher read a deflate-encoded
 * page from a local socket. tearDown destroys the activity, if one was started, before calling
 * Host.shutdown.
 */
package mp3.revolution.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;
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

import host.Host;
import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.FileSizeTask;
import mp3.revolution.app.feedback.ListRowHolder;
import mp3.revolution.app.feedback.RatePromptDialog;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.feedback.TaskRunner;
import mp3.revolution.app.network.WebFetcher;
import mp3.revolution.app.update.MainActivity;

/** The Search tab against the search site stand-in: results, filter, row sizes and the song info popup. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
  /**
   * Set by start; the two tests that never call start leave app null, which is why tearDown checks
   * it before ending the activity.
   */
  private ActivityController<MainActivity> app;
  private MainActivity a;
  private EditText input;
  private View searchButton, clearButton;
  private ListView list;

  @Before
  public void setUp() throws Exception {
    Host.install();
    // init has to come before getInstance, which the next lines and every helper use.
    AppSettings.init(RuntimeEnvironment.getApplication());
    AppSettings s = AppSettings.getInstance();
    // Every test starts with a search limit of 50 results, no finished downloads and rateApp off;
    // single tests change these values later.
    s.putInt(AppSettings.searchLimitLabel, 50);
    s.putInt(AppSettings.downloadCountLabel, 0);
    s.putBoolean(AppSettings.rateAppLabel, false);
  }

  @After
  public void tearDown() {
    // Leaving the app unregisters its connectivity receiver (a static of NetworkMonitor).
    if (app != null) app.pause().stop().destroy();
    Host.shutdown();
  }

  /**
   * Clicks the view with the given id inside the dialog, then calls Host.step before anything is
   * asserted.
   */
  static void click(Dialog d, int id) { d.findViewById(id).performClick(); Host.step(); }

  /** Starts the app (as a user who agreed to the terms and answered the Search hint, unless asked) and opens the Search tab. */
  void start(boolean firstStart) {
    // With firstStart the terms are not yet agreed and the Search hint is still due, so two
    // dialogs appear: one at launch and one on opening the Search tab.
    AppSettings.getInstance().putBoolean(AppSettings.termsAgreedLabel, !firstStart);
    AppSettings.getInstance().putBoolean(AppSettings.searchDialogLabel, firstStart);
    app = Robolectric.buildActivity(MainActivity.class).setup();
    a = app.get();
    Host.step();
    // Answers the dialog shown at launch with its positive button.
    if (firstStart) click(ShadowDialog.getLatestDialog(), R.id.btnPositive);
    ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
    Host.step();
    // Answers the Search hint that opening tab 1 brings up.
    if (firstStart) click(ShadowDialog.getLatestDialog(), R.id.btnPositive);
    // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this finds
    // the Search page, position 1, without holding an adapter reference.
    View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
    input = page.findViewById(R.id.searchText);
    searchButton = page.findViewById(R.id.btnSearch);
    clearButton = page.findViewById(R.id.btnClearSearch);
    list = page.findViewById(R.id.searchResult);
  }

  /** Searches with the button, waits for the controls to come back and returns the rows' titles. */
  List<String> search(String query) {
    input.setText(query);
    searchButton.performClick();
    return waitForRows();
  }

  List<String> waitForRows() {
    Host.step();
    // The enabled search button marks the end of the search; rows are read only once there are
    // none, or once layout has finished with one child per item, so getChildAt below reaches every
    // row.
    assertTrue(Host.runUntil(() -> searchButton.isEnabled()
        && (list.getCount() == 0 || !list.isLayoutRequested() && list.getChildCount() == list.getCount()), 10000));
    List<String> titles = new ArrayList<>();
    // Titles are read from the laid-out child views, so the list reflects what is displayed, in
    // display order.
    for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.searchResultTitle));
    return titles;
  }

  static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

  /** Taps row pos and returns the song info popup's content. */
  View tapRow(int pos) {
    // Item clicks go through the Robolectric shadow; the popup it opens is then fetched from the
    // application shadow.
    shadowOf(list).performItemClick(pos);
    Host.step();
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
  }

  @Test
  public void searchShowsRowsWithSizesAndTheSongInfoEditsSharesAndPreviews() {
    start(true);
    List<Runnable> held = new ArrayList<>();
    // Every AsyncTask is queued in held and not run, so the search cannot finish and the disabled
    // controls can be checked.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    input.setText("weather");
    searchButton.performClick();
    Host.step();
    assertFalse(searchButton.isEnabled() || clearButton.isEnabled() || input.isEnabled());
    // The normal executor is restored before the held tasks run, so tasks they start themselves
    // are no longer held.
    ShadowPausedAsyncTask.overrideExecutor(null);
    held.forEach(Runnable::run);
    // The three matches come back in alphabetical order.
    assertEquals(List.of("Candle Weather", "It's Only Weather", "Velvet Weather"), waitForRows());
    View row = list.getChildAt(2);
    // A duration is shown as minutes "m:" and two-digit seconds, here 3m:07s.
    assertEquals("Mira Castellane 3m:07s", text(row, R.id.searchResultArtist) + " " + text(row, R.id.searchResultDuration));
    // Sizes come from the song addresses; the art lookup's address is hidden, so it fails and the default art stays.
    assertTrue(Host.runUntil(() -> text(row, R.id.searchResultSize).equals("727.22 KB (32kbps)")
        && ((Song) list.getItemAtPosition(2)).hasFailedSource(), 10000));
    assertSame(TrackSearchFragment.resultsAdapter.getDefaultArt(), ((ImageView) row.findViewById(R.id.searchResultImage)).getDrawable());

    // Row 2 is Velvet Weather, whose size and art were checked above.
    View info = tapRow(2);
    assertEquals("Velvet Weather", text(info, R.id.txtSongHolder));
    assertEquals("Mira Castellane", text(info, R.id.txtArtistHolder));
    // The download path is the app folder, then the artist folder, then "Artist - Title.mp3".
    assertTrue(text(info, R.id.txtFinalPath).endsWith("/mp3REVOLUTION/Mira Castellane/Mira Castellane - Velvet Weather.mp3"));
    // Tapping the info area opens the edit fields.
    info.findViewById(R.id.infoLayout).performClick();
    assertEquals(View.VISIBLE, info.findViewById(R.id.editLayout).getVisibility());
    ((EditText) info.findViewById(R.id.edEditSong)).setText("Velvet Rain");
    ((EditText) info.findViewById(R.id.edEditArtist)).setText("Mira C");
    info.findViewById(R.id.btnSave).performClick();
    Host.step();
    assertEquals("Velvet Rain Mira C", text(info, R.id.txtSongHolder) + " " + text(info, R.id.txtArtistHolder));
    assertTrue(text(info, R.id.txtFinalPath).endsWith("/mp3REVOLUTION/Mira C/Mira C - Velvet Rain.mp3"));
    // The popup updates at once, but the list row shows the new title only after a later pass,
    // hence the wait.
    assertTrue(Host.runUntil(() -> text(list.getChildAt(2), R.id.searchResultTitle).equals("Velvet Rain"), 5000));

    info.findViewById(R.id.btnShare).performClick();
    // Share starts a chooser that wraps an ACTION_SEND intent.
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    // Preview streams the edited song: the player controls show it once it plays.
    View controls = a.findViewById(R.id.controlsPanel);
    // The player controls are hidden before Preview is pressed, show immediately after it, and the
    // title appears once playback starts.
    assertEquals(View.GONE, controls.getVisibility());
    info.findViewById(R.id.btnPreview).performClick();
    assertEquals(View.VISIBLE, controls.getVisibility());
    assertTrue(Host.runUntil(() -> text(a.getWindow().getDecorView(), R.id.titleText).equals("Velvet Rain"), 10000));
  }

  @Test
  public void resultsAreReadFromBothLinkFormsSortedAndLimited() {
    start(false);
    // Odd songs link their title to lyrics, even ones to the song; the artist comes URL-encoded.
    assertEquals(List.of("Candle Weather", "Don't Wake the Harbour", "Harbour Lights", "Lantern Song"), search("lantern"));
    // A non-ASCII query still finds its songs.
    assertEquals(List.of("Ice on the Fjord", "Über den Dächern"), search("zoë"));
    // The URL-encoded artist is shown decoded, including the ë.
    assertEquals("Zoë Halvard", text(list.getChildAt(1), R.id.searchResultArtist));
    // The limit keeps the site's first results (songs 1 to 4), then they are sorted.
    AppSettings.getInstance().putInt(AppSettings.searchLimitLabel, 4);
    input.setText("a");
    // The keyboard's search action starts a search just like the button.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The site's first four results, sorted, differ from what the full result list would give.
    assertEquals(List.of("Harbour Lights", "Ice on the Fjord", "Old Mill Road", "Velvet Weather"), waitForRows());
    // A search with no match empties the list and toasts.
    assertEquals(List.of(), search("no such song"));
    assertEquals("No songs found.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void typingFiltersTheRowsAndALongPressOnClearShowsThemAll() {
    start(false);
    search("lantern");
    // Typing without searching filters the current rows, and "HARBOUR" matching "Harbour" shows
    // that case is ignored.
    input.setText("HARBOUR");
    assertTrue(Host.runUntil(() -> list.getCount() == 2, 5000));
    assertEquals(List.of("Don't Wake the Harbour", "Harbour Lights"), waitForRows());
    // A tap opens the filtered row's song.
    assertEquals("Harbour Lights", text(tapRow(1), R.id.txtSongHolder));
    // A short tap only explains the long press and leaves the query as it was.
    clearButton.performClick();
    assertEquals("Press long to clear searchbar.", ShadowToast.getTextOfLatestToast());
    assertEquals("HARBOUR", input.getText().toString());
    clearButton.performLongClick();
    assertEquals("", input.getText().toString());
    // With the query cleared, the filter lets all four rows of the last search back in.
    assertTrue(Host.runUntil(() -> list.getCount() == 4, 5000));
  }

  @Test
  public void emptyQueryOnlyToasts() {
    start(false);
    input.setText("");
    searchButton.performClick();
    Host.step();
    // An empty query only shows a toast; the button stays enabled because no search starts.
    assertEquals("meeeh..once again..", ShadowToast.getTextOfLatestToast());
    assertTrue(searchButton.isEnabled());
  }

  @Test
  public void songInfoPutsBackBadFieldsDoneSavesAndRatePromptFromTheSixthDownload() {
    start(false);
    search("velvet");
    View info = tapRow(0);
    info.findViewById(R.id.infoLayout).performClick();
    EditText title = info.findViewById(R.id.edEditSong), artist = info.findViewById(R.id.edEditArtist);
    // Baseline for counting the two toasts the rejected edits cause.
    int toasts = ShadowToast.shownToastCount();
    title.requestFocus();
    // When focus leaves a title that was emptied, the song's title is put back.
    title.setText("");
    artist.requestFocus();
    assertEquals("Velvet Weather", title.getText().toString());
    artist.requestFocus();
    // An artist containing '/' is likewise put back when focus moves away.
    artist.setText("AC/DC");
    title.requestFocus();
    assertEquals("Mira Castellane", artist.getText().toString());
    assertEquals(toasts + 2, ShadowToast.shownToastCount());
    title.setText("Velvet");
    artist.setText("Mira");
    // The keyboard's Done action saves the fields and closes the edit area.
    artist.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("Velvet Mira", text(info, R.id.txtSongHolder) + " " + text(info, R.id.txtArtistHolder));
    assertEquals(View.GONE, info.findViewById(R.id.editLayout).getVisibility());
    assertTrue(text(info, R.id.txtFinalPath).endsWith("/Mira/Mira - Velvet.mp3"));
    // Save while a field with '/' still has the focus keeps the song's value.
    info.findViewById(R.id.infoLayout).performClick();
    title.requestFocus();
    title.setText("Vel/vet");
    info.findViewById(R.id.btnSave).performClick();
    // The title keeps its earlier value, and so does the path.
    assertEquals("Velvet", text(info, R.id.txtSongHolder));
    assertTrue(text(info, R.id.txtFinalPath).endsWith("/Mira/Mira - Velvet.mp3"));

    // The rate prompt: not at five finished downloads, at six until answered.
    AppSettings.getInstance().putInt(AppSettings.downloadCountLabel, 5);
    tapRow(0);
    // At five finished downloads, opening a song shows no rate prompt.
    assertFalse(ShadowDialog.getLatestDialog() instanceof RatePromptDialog);
    AppSettings.getInstance().putInt(AppSettings.downloadCountLabel, 6);
    // At six downloads, opening a song brings up the prompt.
    tapRow(0);
    Dialog prompt = ShadowDialog.getLatestDialog();
    assertTrue(prompt instanceof RatePromptDialog && prompt.isShowing());
    click(prompt, R.id.btnNo);
    tapRow(0);
    // After "No", opening a song again creates no new dialog, so the latest dialog is still that
    // prompt.
    assertSame(prompt, ShadowDialog.getLatestDialog());
  }

  @Test
  public void rowSizeIsNoSizeWhenTheAddressGivesNoLength() throws Exception {
    // No activity is started in this test; TaskRunner.init is called before any FileSizeTask runs.
    TaskRunner.init();
    Context c = RuntimeEnvironment.getApplication();
    // Song addresses take the host of the search_url resource, with http and a /song/ path.
    String site = "http://" + Uri.parse(c.getString(R.string.search_url)).getAuthority() + "/song/";
    Song missing = new Song(new JSONObject().put("title", "T").put("artist", "A").put("duration", 60).put("url", site + "999.mp3"));
    Song rebound = new Song(new JSONObject().put("title", "T").put("artist", "A").put("duration", 60).put("url", site + "13.mp3"));
    ListRowHolder holder = new ListRowHolder();
    holder.sizeText = new TextView(c);
    holder.sizeText.setText("..");
    // run is called on the test thread; Host.step follows before the text is checked.
    new FileSizeTask(0, holder, missing, new Handler()).run();
    Host.step();
    assertEquals("no size", holder.sizeText.getText().toString());
    // A row since bound to another position keeps its text; the song still gets its size.
    holder.sizeText.setText("..");
    // This task is given position 1 with the same holder, unlike the first task's position 0.
    new FileSizeTask(1, holder, rebound, new Handler()).run();
    Host.step();
    assertEquals("..", holder.sizeText.getText().toString());
    // The size and bitrate are stored on the song even though the row text is left alone.
    assertEquals("233.39 KB", rebound.getSizeText());
    assertEquals(32, rebound.getBitrate());
  }

  @Test
  public void pageSentDeflatedIsRead() throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // DeflaterOutputStream writes zlib-wrapped data, which is what an HTTP "deflate" encoding
    // carries.
    try (DeflaterOutputStream zlib = new DeflaterOutputStream(body)) {
      zlib.write("<html>Velvet Weather</html>".getBytes(StandardCharsets.UTF_8));
    }
    // Port 0 lets the system pick a free port, which the fetch address then reads from the socket.
    try (ServerSocket server = new ServerSocket(0)) {
      Thread site = new Thread(() -> {
        try (Socket s = server.accept()) {
          BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
          // Skips the request line and headers, up to the blank line that ends them.
          while (!request.readLine().isEmpty()) { }
          // The Content-Length is the compressed size, and Connection: close ends the exchange
          // after this one reply.
          s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Encoding: deflate\r\n"
              + "Content-Length: " + body.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
          s.getOutputStream().write(body.toByteArray());
        } catch (IOException e) {
          e.printStackTrace();
        }
      });
      site.start();
      // The returned text matching the uncompressed page shows that fetchText inflated the body.
      assertEquals("<html>Velvet Weather</html>", new WebFetcher().fetchText("http://localhost:" + server.getLocalPort() + "/"));
    }
  }
}
