/*
 * Builds the app at creation in a fixed order: settings, app info, the singletons, the layout,
 * then the tabs and player controls through PlayerController, and the terms prompt. Playback
 * results come through a DetachableResultReceiver and are handed to PlaybackUpdateRunnable on the
 * main thread. The network monitor is registered here too. onDestroy undoes both registrations.
 * The class also handles the back key, fetches a URL's text and saves the settings checkboxes.
 */
package mp3.revolution.app.update;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import mp3.revolution.app.AppInfo;
import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DetachableResultReceiver;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.LongConstants;
import mp3.revolution.app.feedback.MessageDialog;
import mp3.revolution.app.feedback.PlayerController;
import mp3.revolution.app.feedback.ReceiverEntry;
import mp3.revolution.app.feedback.ResultCallback;
import mp3.revolution.app.feedback.TaskRunner;
import mp3.revolution.app.images.ArtLoader;
import mp3.revolution.app.images.StreamUtils;
import mp3.revolution.app.network.NetworkMonitor;
import mp3.revolution.app.player.MusicRetriever;
import mp3.revolution.app.search.AboutFragment;
import mp3.revolution.app.search.DownloadsFragment;
import mp3.revolution.app.search.PlaylistSearchFragment;
import mp3.revolution.app.search.TrackSearchFragment;

/**
 * The start: loads the settings, creates the app's singletons, opens the four fixed tabs and wires
 * the player controls. Playback updates arrive on listener group 0.
 */
public class MainActivity extends FragmentActivity implements ResultCallback {
  /**
   * Created in onCreate on the main thread; onResult posts each playback update through it.
   */
  private Handler handler;
  /**
   * Kept so that onDestroy removes from ListenerRegistry the very entry that onCreate added.
   */
  private ReceiverEntry playbackEntry;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come first, because the full-screen flag and the terms check below read
    // AppSettings.getInstance().
    AppSettings.init(this);
    // Read here, so a change of the setting takes effect at the next start.
    if (AppSettings.getInstance().getBoolean(AppSettings.fullScreenLabel, false)) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    AppInfo.appName = getString(R.string.app_name);
    try {
      // versionCode of this package. On NameNotFoundException the error is only logged and
      // appVersion keeps its previous value, 0 on a first start.
      AppInfo.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}

    // The singletons are set up before the layout and tabs, since the tab and control setup below
    // goes through PlayerController.getInstance().
    TaskRunner.init();
    ArtLoader.init(this);
    MusicRetriever.init(getContentResolver(), this);
    PlayerController.init(this);

    setContentView(R.layout.main);
    PlayerController controller = PlayerController.getInstance();
    // Every view passed here must exist in R.layout.main. The tab host, tab widget, scroller and
    // pager are bound together before any tab is opened.
    controller.setupTabs(this, (TextSwitcher) findViewById(R.id.ongoingSwitcher), (ProgressBar) findViewById(R.id.ongoingProgress),
        (TabHost) findViewById(android.R.id.tabhost), (TabWidget) findViewById(android.R.id.tabs),
        (HorizontalScrollView) findViewById(R.id.tabScroller), (ViewPager) findViewById(R.id.pager));
    controller.setupControls((LinearLayout) findViewById(R.id.controlsPanel), (LinearLayout) findViewById(R.id.seekPanel),
        (TextView) findViewById(R.id.titleText), (TextView) findViewById(R.id.elapsedText), (TextView) findViewById(R.id.durationText),
        (SeekBar) findViewById(R.id.seekBar), (ImageButton) findViewById(R.id.playPauseButton), (ImageButton) findViewById(R.id.nextButton),
        (ImageButton) findViewById(R.id.prevButton), (ImageButton) findViewById(R.id.stopButton), (TextView) findViewById(R.id.subtitleText));

    // The positions match the page titles of TabPagerAdapter.onPageSelected; Settings (four) opens
    // on demand.
    controller.openTab(AboutFragment.class, LongConstants.zero, getString(R.string.tab_welcome), null, false);
    controller.openTab(TrackSearchFragment.class, LongConstants.one, getString(R.string.tab_search), null, false);
    controller.openTab(PlaylistSearchFragment.class, LongConstants.two, getString(R.string.tab_player), null, false);
    controller.openTab(DownloadsFragment.class, LongConstants.three, getString(R.string.tab_downloads), null, false);

    // A no-argument Handler binds to the looper of the creating thread, here the main one.
    handler = new Handler();
    // The receiver gets its own Handler. setCallback comes before addListener, so the receiver
    // already has its target when the first result can arrive.
    DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
    receiver.setCallback(this);
    playbackEntry = new ReceiverEntry(receiver, 0);
    ListenerRegistry.addListener(playbackEntry);

    // Paired with NetworkMonitor.unregister in onDestroy.
    NetworkMonitor.register(this);

    // Asked on every start until agreed: DismissAndSaveListener takes the agree button, and
    // KillProcessListener takes the decline button.
    if (!AppSettings.getInstance().getBoolean(AppSettings.termsAgreedLabel, false)) {
      MessageDialog terms = new MessageDialog(this);
      terms.setTitleText(getString(R.string.terms_title));
      terms.setMessageText(getString(R.string.terms_message));
      terms.setPositiveButton(getString(R.string.terms_agree), new DismissAndSaveListener(this, terms));
      terms.setNegativeButton(getString(R.string.terms_decline), new KillProcessListener(this));
      terms.show();
    }

    new UpdateCountdown(this, 10000, 1000).start();
  }

  @Override
  protected void onDestroy() {
    // Removing the same entry object ensures this activity is not called back after it is
    // destroyed.
    ListenerRegistry.removeListener(playbackEntry);
    NetworkMonitor.unregister();
    super.onDestroy();
  }

  @Override
  public void onResult(int resultCode, Bundle resultData) {
    // This may run off the main turn of the loop. Posting moves the work to the activity's
    // main-thread handler, and PlaybackUpdateRunnable gets this activity and the bundle.
    handler.post(new PlaybackUpdateRunnable(this, resultData));
  }

  /**
   * The body at url as text. Failures are thrown to the caller.
   */
  public String getSourceFromUrl(String url) throws IOException {
    // Blocking network read. Android throws NetworkOnMainThreadException if this is called on the
    // main thread.
    InputStream in = new URL(url).openStream();
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      StreamUtils.copyStream(in, out);
      // Decoded as UTF-8 whatever charset the response declares.
      return out.toString("UTF-8");
    } finally {
      // The stream is closed even when copying or decoding fails, and the exception still reaches
      // the caller.
      in.close();
    }
  }

  /**
   * Back leaves the app only with the leave setting; otherwise, while asking is on, a dialog asks
   * whether it should from now on. The key is consumed either way.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only back is intercepted; every other key keeps the default handling.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    }
    if (AppSettings.getInstance().getBoolean(AppSettings.leaveAppLabel, false)) {
      // With leaveAppLabel on, back finishes at once, without any question.
      finish();
    } else if (AppSettings.getInstance().getBoolean(AppSettings.askLeaveAppLabel, true)) {
      // Reached only when leaving is off and asking is on (default true). With both settings off,
      // back does nothing at all.
      MessageDialog dialog = new MessageDialog(this);
      dialog.setTitleText(getString(R.string.leave_title));
      dialog.setMessageText(getString(R.string.leave_message));
      // The Yes listener gets this press's keyCode and event along with the dialog.
      dialog.setPositiveButton(getString(R.string.yes), new DismissKeyListener(this, keyCode, event, dialog));
      dialog.setNegativeButton(getString(R.string.no), new DismissListener(this, dialog));
      dialog.show();
    }
    // Returns true even when nothing happened, so the system never closes the activity on back by
    // itself.
    return true;
  }

  /**
   * android:onClick of the settings checkboxes: each stores its state under the key in its tag.
   */
  public void onSettingClicked(View view) {
    // The view's tag must hold the settings key and the view must be a CheckBox; otherwise this
    // throws a NullPointerException or ClassCastException.
    AppSettings.getInstance().putBoolean(view.getTag().toString(), ((CheckBox) view).isChecked());
  }
}
