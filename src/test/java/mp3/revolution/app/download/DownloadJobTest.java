/*
 * Drives the download path through the real UI under Robolectric. start agrees to the terms.
 * search fills the Search tab and can swap in a custom first song. open taps a result to get its
 * popup, and press clicks a popup button. The tests then wait for DownloadService to stop and
 * check the Downloads and Player lists, the file on storage and the download counter. slowSong
 * serves a song from a local socket, slowly or cut short, so progress and failure can be seen.
 * stop waits for activeDownloads to empty before the activity is destroyed, so no download
 * outlives its test.
 */
package mp3.revolution.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.stream.Collectors;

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
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.SearchSite;
import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DownloadTracker;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.update.MainActivity;

/**
 * Views, dialogs, popups, toasts and started services are all checked through Robolectric's
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
  /**
   * Kept so stop can pause, stop and destroy the same activity.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity a;

  /** Starts the app as a user who agrees to the terms and has seen the Search tab's hint. */
  @Before
  public void start() throws Exception {
    // Installed before the app starts and shut down in stop.
    Host.install();
    AppSettings.init(RuntimeEnvironment.getApplication());
    AppSettings s = AppSettings.getInstance();
    // With termsAgreed false, MainActivity.onCreate shows the terms dialog; the last line of this
    // method presses its agree button.
    s.putBoolean(AppSettings.termsAgreedLabel, false);
    s.putBoolean(AppSettings.searchDialogLabel, false);
    s.putBoolean(AppSettings.rateAppLabel, true);
    // Downloads go into an artist subfolder unless a test turns this off, as
    // existingFileIsAskedForAndLongNamesAreRefused does; the expected paths follow this setting.
    s.putBoolean(AppSettings.createArtistSubfolderLabel, true);
    // The list is static and outlives each test's service, so it is emptied before the activity
    // starts.
    DownloadService.activeDownloads.clear();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    a = controller.get();
    // After this step the terms dialog from onCreate is the latest dialog.
    Host.step();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
  }

  @After
  public void stop() {
    // Gives a running download up to 10000 ms to leave the list; the result is not asserted here.
    Host.runUntil(() -> DownloadService.activeDownloads.isEmpty(), 10000);
    controller.pause().stop().destroy();
    Host.shutdown();
  }

  /**
   * i is the tab position as opened in MainActivity.onCreate: 0 welcome, 1 search, 2 player, 3
   * downloads.
   */
  private void tab(int i) {
    ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(i).performClick();
    Host.step();
  }

  /** Searches on the Search tab; with a song, it is shown as the first result instead. */
  private ListView search(String query, Song song) {
    tab(1);
    View button = a.findViewById(R.id.btnSearch);
    ((EditText) ((View) button.getParent()).findViewById(R.id.searchText)).setText(query);
    button.performClick();
    ListView results = a.findViewById(R.id.searchResult);
    // The search disables the button until its results are in.
    assertTrue(Host.runUntil(() -> button.isEnabled() && results.getAdapter().getCount() > 0, 10000));
    // Only row 0 is replaced, so the query still has to find at least one real song.
    if (song != null) {
      // The song is set in the list the adapter was given, then the adapter is told to redraw.
      DownloadTracker.songs.set(0, song);
      ((BaseAdapter) results.getAdapter()).notifyDataSetChanged();
      Host.step();
    }
    return results;
  }

  /** Taps a result: the song's popup. */
  private PopupWindow open(ListView results, int row) {
    // The shadow clicks the row as a tap would; the popup it opens is then the application's
    // latest popup.
    shadowOf(results).performItemClick(row);
    Host.step();
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** Presses a button of the popup; a service it starts is delivered at the next Host.step. */
  private static void press(PopupWindow popup, int id) {
    popup.getContentView().findViewById(id).performClick();
    // Idling the main looper runs what the click posted. A service started this way is seen by
    // queued and runs only at the next Host.step.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Song song(String artist, String title, String url) throws Exception {
    // Duration 60 seconds, with the same JSON keys that SearchTask fills.
    return new Song(new JSONObject().put("artist", artist).put("title", title).put("duration", 60).put("url", url));
  }

  private static File music(String name) {
    // The music folder the tests expect: mp3REVOLUTION under external storage.
    return new File(Environment.getExternalStorageDirectory(), "mp3REVOLUTION/" + name);
  }

  private static int count() {
    return AppSettings.getInstance().getInt(AppSettings.downloadCountLabel, 0);
  }

  private static boolean queued() {
    // True while a startService request is still waiting to be delivered; peek does not consume
    // it.
    return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
  }

  /**
   * An address serving a 60 s song in 20 parts 150 ms apart, or only the first 10 with cut; it
   * answers HEAD (the result row's size lookup) until it has served one GET.
   */
  private static String slowSong(boolean cut) throws Exception {
    // Port 0 takes any free port; the server listens on loopback only, with a backlog of 5.
    ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    byte[] body = SearchSite.mp3("Slow Band", "Slow Song", 60);
    new Thread(() -> {
      // The server socket closes when the loop ends or anything throws.
      try (server) {
        // Keeps serving while requests are HEAD; the first GET is served and then the loop ends.
        for (boolean head = true; head; ) {
          try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            head = in.readLine().startsWith("HEAD");
            // Skips the request headers up to the blank line.
            while (!in.readLine().isEmpty()) { }
            OutputStream out = s.getOutputStream();
            // Content-Length always gives the full body, so with cut the client gets fewer bytes
            // than declared.
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
            // HEAD gets only the headers. GET gets 20 slices, or 10 with cut, each flushed and
            // followed by 150 ms: about 3000 ms in all, or 1500 ms with cut.
            for (int i = 0; !head && i < (cut ? 10 : 20); i++) {
              // Slice i spans i*len/20 to (i+1)*len/20, so the slices cover the body exactly; for
              // len 1001, slice 0 is bytes 0 to 50 and slice 19 is bytes 950 to 1001.
              out.write(body, i * body.length / 20, (i + 1) * body.length / 20 - i * body.length / 20);
              out.flush();
              Thread.sleep(150);
            }
          }
        }
      } catch (Exception e) {
      }
    }).start();
    // The path does not matter: the server only checks whether the request line starts with HEAD.
    return "http://127.0.0.1:" + server.getLocalPort() + "/song/1.mp3";
  }

  @Test
  public void downloadedSearchResultLandsInThePlayerList() {
    // The counter is compared with its value at the start of this test.
    int downloads = count();
    ListView results = search("harbour lights", null);
    PopupWindow popup = open(results, 0);
    // With artist subfolders on, the path is the artist's folder, then "artist - title.mp3".
    File file = music("The Paper Lanterns/The Paper Lanterns - Harbour Lights.mp3");
    assertEquals(file.getPath(), ((TextView) popup.getContentView().findViewById(R.id.txtFinalPath)).getText().toString());
    press(popup, R.id.btnDownload);
    assertFalse(popup.isShowing());
    // The Download press shows exactly one toast.
    assertEquals(1, ShadowToast.shownToastCount());
    // The row's status box shows as soon as the song is queued.
    assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(R.id.cbDownloadStatus).getVisibility());

    tab(3);
    ListView list = a.findViewById(R.id.DownloadList);
    // DownloadService stops itself once activeDownloads is empty, so its absence means the
    // download has ended.
    assertTrue(Host.runUntil(() -> Host.service(DownloadService.class) == null, 10000));
    assertEquals(0, list.getAdapter().getCount());
    assertTrue(file.isFile());
    // The service's completion step added one to downloadCountLabel.
    assertEquals(downloads + 1, count());
    tab(2);
    ListView player = a.findViewById(R.id.MusicList);
    // Polled, because the new file shows in the player list only after later work.
    assertTrue(Host.runUntil(() -> player.getAdapter().getCount() == 1, 10000));
    tab(1);
    // Back on Search, the row's box is checked once the service has called
    // DownloadTracker.markDownloadFinished for the URL.
    assertTrue(((CheckBox) results.getChildAt(0).findViewById(R.id.cbDownloadStatus)).isChecked());
  }

  @Test
  public void runningDownloadShowsItsProgressAndIsNotQueuedTwice() throws Exception {
    // Row 0 now points at the slow local server, so the download lasts about 3 seconds.
    ListView results = search("harbour lights", song("Slow Band", "Slow Song", slowSong(false)));
    press(open(results, 0), R.id.btnDownload);
    // This step delivers the start, and onStartCommand adds the song to activeDownloads.
    Host.step();
    assertEquals(1, DownloadService.activeDownloads.size());
    CharSequence added = ShadowToast.getTextOfLatestToast();
    PopupWindow again = open(results, 0);
    // A second press while the same song is downloading is refused: a different toast, nothing
    // queued, and the popup stays open.
    press(again, R.id.btnDownload);
    assertTrue(again.isShowing());
    assertNotEquals(added, ShadowToast.getTextOfLatestToast());
    assertFalse(queued());
    assertEquals(1, DownloadService.activeDownloads.size());
    again.dismiss();

    tab(3);
    ListView list = a.findViewById(R.id.DownloadList);
    String[] seen = new String[1];
    // Time left, bytes done of the size and the speed, refreshed as the download goes on.
    for (int i = 0; i < 2; i++) {
      // Needs the details to match the pattern and to differ from the last text seen. Two distinct
      // texts prove that the row refreshes while the download runs; Download.run posts a refresh
      // about every 500 ms.
      assertTrue(Host.runUntil(() -> {
        View row = list.getChildAt(0);
        String details = row == null ? "" : ((TextView) row.findViewById(R.id.details)).getText().toString();
        return details.matches("\\d+m:\\d\\ds remaining - .+ of .+ KB\\(.+/s\\)") && !details.equals(seen[0]);
      }, 5000));
      View row = list.getChildAt(0);
      seen[0] = ((TextView) row.findViewById(R.id.details)).getText().toString();
      assertEquals("Slow Band - Slow Song.mp3", ((TextView) row.findViewById(R.id.title)).getText().toString());
      SeekBar bar = row.findViewById(R.id.progress);
      // A value strictly between 0 and the maximum shows a partial download. The maximum is the
      // full body length, which Download.run stores from Content-Length.
      assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
      assertEquals(SearchSite.mp3("Slow Band", "Slow Song", 60).length, bar.getMax());
    }
    // It leaves the list even when it ends while another tab is shown.
    tab(0);
    assertTrue(Host.runUntil(() -> Host.service(DownloadService.class) == null, 10000));
    tab(3);
    assertEquals(0, list.getAdapter().getCount());
    assertTrue(music("Slow Band/Slow Band - Slow Song.mp3").isFile());
  }

  @Test
  public void existingFileIsAskedForAndLongNamesAreRefused() throws Exception {
    // Without the subfolder, the file lies directly in the music folder.
    AppSettings.getInstance().putBoolean(AppSettings.createArtistSubfolderLabel, false);
    File file = music("Mira Castellane - Velvet Weather.mp3");
    file.getParentFile().mkdirs();
    // A file already at the target path makes the Download press ask before overwriting it.
    Files.write(file.toPath(), "old".getBytes());
    ListView results = search("velvet weather", null);
    PopupWindow popup = open(results, 0);
    press(popup, R.id.btnDownload);
    Dialog ask = ShadowDialog.getLatestDialog();
    assertTrue(ask.isShowing());
    assertTrue(((TextView) ask.findViewById(R.id.txtMessage)).getText().toString().endsWith(file.getPath() + "?"));
    // Nothing is queued while the question is open.
    assertFalse(queued());
    // Answering No keeps the popup open and queues nothing.
    ask.findViewById(R.id.btnNegative).performClick();
    assertFalse(ask.isShowing() || queued());
    assertTrue(popup.isShowing());

    press(popup, R.id.btnDownload);
    // Answering Yes queues the download and closes both the question and the popup.
    ask.findViewById(R.id.btnPositive).performClick();
    assertFalse(ask.isShowing() || popup.isShowing());
    assertTrue(queued());
    assertTrue(Host.runUntil(() -> Host.service(DownloadService.class) == null, 10000));
    // The new file has the full length of the 187-second song.
    assertEquals(SearchSite.mp3("Mira Castellane", "Velvet Weather", 187).length, file.length());
    // moveFile kept the earlier file beside the new one, as old_1_ plus its name.
    assertEquals("old", new String(Files.readAllBytes(music("old_1_" + file.getName()).toPath())));

    // "Mira Castellane - " + title + ".mp3": 128 characters are refused, 127 go ahead.
    for (int length : new int[] {128, 127}) {
      popup = open(results, 0);
      // infoLayout brings up the title editor, edEditSong, whose text btnSave stores.
      press(popup, R.id.infoLayout);
      ((EditText) popup.getContentView().findViewById(R.id.edEditSong)).setText("x".repeat(length - 22));
      // "Mira Castellane - " is 18 characters and ".mp3" is 4, so length-22 x's make a name of
      // exactly length characters: 106 x's give 128, 105 give 127.
      press(popup, R.id.btnSave);
      int toasts = ShadowToast.shownToastCount();
      press(popup, R.id.btnDownload);
      // At 127 the song is queued and the popup closes. At 128 nothing is queued, the popup stays
      // open, and the one toast names 128.
      assertEquals(length < 128, queued());
      assertEquals(length < 128, !popup.isShowing());
      assertEquals(toasts + 1, ShadowToast.shownToastCount());
      assertEquals(length >= 128, ShadowToast.getTextOfLatestToast().contains("128"));
    }
    // The accepted 127-character name, with 105 x's, is downloaded.
    assertTrue(Host.runUntil(() -> music("Mira Castellane - " + "x".repeat(105) + ".mp3").isFile(), 10000));
  }

  @Test
  public void failedDownloadLeavesNoFileAndLeavesTheList() throws Exception {
    // Neither failure may change the counter.
    int downloads = count();
    // The search site answers 404 for an unknown song; the slow one breaks off halfway.
    String unknown = a.getString(R.string.search_url).replaceAll("/search.*", "/song/999.mp3");
    // Both URLs go through the same search, download and checks. The first fails on its response
    // code; the second fails after reading, as a short read.
    for (String url : new String[] {unknown, slowSong(true)}) {
      ListView results = search("harbour lights", song("Slow Band", "Slow Song", url));
      press(open(results, 0), R.id.btnDownload);
      tab(3);
      ListView list = a.findViewById(R.id.DownloadList);
      assertTrue(Host.runUntil(() -> Host.service(DownloadService.class) == null, 10000));
      assertEquals(0, list.getAdapter().getCount());
      // No file but the image cache's, neither in the app's cache nor on the storage.
      for (File dir : new File[] {a.getCacheDir(), Environment.getExternalStorageDirectory()}) {
        // On failure, Download.run deletes its .part file in the cache directory and moves nothing
        // to storage, so only the image cache's files may remain.
        assertEquals("[]", Files.walk(dir.toPath()).filter(p -> p.toFile().isFile() && !p.toString().contains("_ImageCache")).collect(Collectors.toList()).toString());
      }
      assertEquals(downloads, count());
      // The swapped-in song is not marked as downloaded after either failure.
      assertFalse(((Song) DownloadTracker.songs.get(0)).isDownloaded());
    }
  }
}
