/*
 * Robolectric tests of the dialogs and flows MainActivity runs at start and on user actions: the
 * terms dialog, the tab hints with the rating dialog, the question on Back, the delayed update
 * check and the offline search. AppSettings is one static instance shared by every start() within
 * a test, so each start() sees the flags earlier starts and dialog answers left. It builds a fresh
 * activity on top of them. The helpers read the newest shown dialog, and comparing shown() before
 * and after an action proves that no dialog appeared.
 */
package mp3.revolution.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.RatingDialog;
import mp3.revolution.app.network.SettingsDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
  /**
   * Runs only the messages already due; the looper clock does not move.
   */
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  static Dialog latest() { return ShadowDialog.getLatestDialog(); }
  /**
   * Counts every dialog shown since the test began, including dismissed ones.
   */
  static int shown() { return ShadowDialog.getShownDialogs().size(); }
  static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }
  static void click(Dialog d, int id) { d.findViewById(id).performClick(); }

  @Before
  public void initSettings() { AppSettings.init(RuntimeEnvironment.getApplication()); }

  /** Stores the settings as "key, value, ..." (AppSettings is a static singleton), then starts the app. */
  static MainActivity start(Object... settings) {
    // Settings come in pairs, so start("x", true) stores x = true. An odd count throws
    // ArrayIndexOutOfBoundsException, and a non-String key or non-Boolean value throws
    // ClassCastException.
    for (int i = 0; i < settings.length; i += 2) AppSettings.getInstance().putBoolean((String) settings[i], (Boolean) settings[i + 1]);
    // As on a phone, no view holds the focus, so Back reaches the activity.
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return a;
  }

  static boolean flag(String key) { return AppSettings.getInstance().getBoolean(key, false); }
  /**
   * Sends only the key-down event.
   */
  static void back(MainActivity a) { a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); idle(); }
  /**
   * Tab indices follow the titles MainActivityTest checks: 0 Welcome, 1 Search, 2 Player, 3
   * Downloads.
   */
  static void tab(MainActivity a, int i) { ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(i).performClick(); idle(); }

  @Test
  public void firstStartAsksForTermsUntilAgreed() {
    // With terms not agreed, the terms dialog opens. Declining kills the process and leaves the
    // flag false.
    start(AppSettings.termsAgreedLabel, false, AppSettings.adHintLabel, false);
    Dialog terms = latest();
    assertEquals("Terms of use", text(terms, R.id.txtTitle));
    click(terms, R.id.btnNegative);
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    assertFalse(flag(AppSettings.termsAgreedLabel));

    // No arguments, so the stored settings are unchanged and the terms dialog appears again.
    start();
    terms = latest();
    assertTrue(terms.isShowing());
    click(terms, R.id.btnPositive);
    assertFalse(terms.isShowing());
    // Agreeing sets both the terms and ad-hint flags, so the next start adds no dialog.
    assertTrue(flag(AppSettings.termsAgreedLabel) && flag(AppSettings.adHintLabel));
    int n = shown();
    start();
    assertEquals(n, shown());
  }

  @Test
  public void searchAndPlayerTabsShowTheirHintUntilAnswered() {
    MainActivity a = start(AppSettings.termsAgreedLabel, true, AppSettings.searchDialogLabel, true, AppSettings.playerDialogLabel, true);
    tab(a, 1);
    Dialog hint = latest();
    assertEquals(a.getString(R.string.searchHint), text(hint, R.id.txtMessage));
    click(hint, R.id.btnNegative);
    idle();
    // Declining the Search hint leaves the TabHost on the tab tagged "4".
    assertEquals("4", ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTabTag());

    tab(a, 2);
    hint = latest();
    assertEquals(a.getString(R.string.playerHint), text(hint, R.id.txtMessage));
    click(hint, R.id.btnNegative);
    // Declining the Player hint opens a RatingDialog.
    assertTrue(latest() instanceof RatingDialog && latest().isShowing());
    latest().dismiss();
    // Feedback did not answer the Player hint; the Search hint was answered.
    tab(a, 1);
    tab(a, 2);
    // A new dialog instance shows that the Player hint was asked again.
    assertNotSame(hint, latest());
    assertEquals(a.getString(R.string.playerHint), text(latest(), R.id.txtMessage));
    click(latest(), R.id.btnPositive);
    int n = shown();
    tab(a, 1);
    tab(a, 2);
    // After the positive answer, switching between the two tabs shows no further hint.
    assertEquals(n, shown());
  }

  @Test
  public void backAsksOnceThenLeaves() {
    // With leave false and ask true, Back asks first.
    MainActivity a = start(AppSettings.termsAgreedLabel, true, AppSettings.leaveAppLabel, false, AppSettings.askLeaveAppLabel, true);
    back(a);
    Dialog ask = latest();
    assertEquals(a.getString(R.string.leave_title), text(ask, R.id.txtTitle));
    click(ask, R.id.btnNegative);
    assertFalse(ask.isShowing() || a.isFinishing());
    assertFalse(flag(AppSettings.leaveAppLabel));

    back(a);
    assertNotSame(ask, latest());
    click(latest(), R.id.btnPositive);
    // Agreeing finishes the activity, sets leave and clears ask.
    assertTrue(a.isFinishing() && flag(AppSettings.leaveAppLabel) && !flag(AppSettings.askLeaveAppLabel));

    // Leave set: Back leaves without asking; neither set: Back does nothing.
    a = start();
    int n = shown();
    back(a);
    assertTrue(a.isFinishing());
    // Both flags are now false, so Back neither finishes nor opens a dialog, and n still matches.
    a = start(AppSettings.leaveAppLabel, false);
    back(a);
    assertFalse(a.isFinishing());
    assertEquals(n, shown());
  }

  @Test
  public void updateCheckRunsAfterTenSecondsAndFailsQuietly() {
    List<Runnable> tasks = new ArrayList<>();
    // Background parts of AsyncTasks are collected here instead of run, so tasks.size() counts the
    // tasks started.
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    MainActivity a = start(AppSettings.termsAgreedLabel, true);
    // k excludes the tasks started during start-up.
    int k = tasks.size(), n = shown();
    // Moves the looper clock forward. No task is added at 9 s, and one more is added at 10 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    assertEquals(k, tasks.size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(k + 1, tasks.size());
    // The check's address is hidden: getSourceFromUrl throws, the task ends without a dialog.
    tasks.get(k).run();
    idle();
    assertEquals(n, shown());
    assertFalse(a.isFinishing());
  }

  @Test
  public void searchOpensWirelessSettingsOnlyWhileOffline() {
    List<Runnable> tasks = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    MainActivity a = start(AppSettings.termsAgreedLabel, true, AppSettings.searchDialogLabel, false);
    tab(a, 1);
    View search = a.findViewById(R.id.btnSearch);
    ((EditText) ((View) search.getParent()).findViewById(R.id.searchText)).setText("abba");
    ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    // The broadcast is what tells the activity that the network is gone.
    a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    int k = tasks.size();
    search.performClick();
    idle();
    Dialog offline = latest();
    assertTrue(offline instanceof SettingsDialog && offline.isShowing());
    // While offline, the search starts no task and shows a SettingsDialog instead.
    assertEquals(k, tasks.size());
    click(offline, R.id.buttonConnect);
    // Connect opens the system wireless settings.
    assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // The Wi-Fi network is now connected, and a new broadcast reports it, so the same button
    // starts a search.
    a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    search.performClick();
    idle();
    // SearchTask started (its background part is held back): controls disabled, no dialog.
    assertEquals(k + 1, tasks.size());
    assertFalse(search.isEnabled() || offline.isShowing());
  }
}
