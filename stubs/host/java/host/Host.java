package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import mp3.revolution.app.R;

/**
 * Host stand-in for what Android and the web do around the app, which Robolectric leaves out:
 * install() registers the media store (MediaStoreProvider), starts the search site (SearchSite) on
 * the port of R.string.search_url, sends the connectivity broadcast sticky as Android does (the
 * active network is Robolectric's connected default) and gives ShadowMediaPlayer each source's real
 * length. step() runs what is due on the main looper and delivers each started service intent
 * (taking it from Robolectric's list), as Android would, to the service whose manifest filter
 * takes its action: one instance per service, onStartCommand per intent, destroyed when it stops
 * itself. runUntil() steps while the looper clock follows the time waited. Tests call install()
 * before building MainActivity and shutdown() after.
 */
public class Host {
  private static SearchSite site;
  private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  private static final Map<String, Integer> lastStartIds = new LinkedHashMap<>();
  /** The players made so far, and the media info given to sources that cannot be read. */
  private static final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
  private static final Set<ShadowMediaPlayer.MediaInfo> unreadable =
      Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

  public static void install() throws IOException {
    shutdown(); // what a test before left behind, if it did not call shutdown()
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    int port = Uri.parse(app.getString(R.string.search_url)).getPort();
    // Another test run on this machine may hold the port for a while: wait for it, bounded.
    for (long end = System.currentTimeMillis() + 120_000; site == null; ) {
      try {
        site = SearchSite.start(port);
      } catch (BindException e) {
        if (System.currentTimeMillis() > end) {
          throw e;
        }
      }
    }
    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
            ((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
    ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
  }

  /** Stops the search site and destroys the running services. */
  public static void shutdown() {
    if (site != null) {
      site.stop();
      site = null;
    }
    for (ServiceController<? extends Service> controller : services.values()) {
      if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
        controller.destroy();
      }
    }
    services.clear();
    lastStartIds.clear();
    players.clear();
    unreadable.clear();
  }

  /**
   * Runs what is due on the main looper, delivers the started services' intents, destroys the
   * services that stopped themselves and fails the preparing of sources that cannot be read.
   */
  public static void step() {
    Looper main = Looper.getMainLooper();
    shadowOf(main).idle();
    reapStopped();
    Intent intent;
    // Android delivers started services on its own. Here intents reach their service only when
    // step() runs, so a test that never steps starts no service.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      deliver(intent);
      shadowOf(main).idle();
      reapStopped();
    }
    // Android's player reports an unreadable source by itself. Here the error comes only from
    // step(), and only to a player still PREPARING.
    for (ShadowMediaPlayer player : players.toArray(new ShadowMediaPlayer[0])) {
      if (player.getState() == ShadowMediaPlayer.State.PREPARING && unreadable.contains(player.getMediaInfo())) {
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(main).idle();
      }
    }
  }

  /**
   * Destroys the services that stopped themselves. As on Android, stopSelf() always stops;
   * stopSelf(startId) only when startId is the last start, a start not yet delivered counting too.
   */
  private static void reapStopped() {
    for (String name : new ArrayList<>(services.keySet())) {
      ShadowService shadow = shadowOf(services.get(name).get());
      if (!shadow.isStoppedBySelf()) {
        continue;
      }
      boolean later = false;
      for (Intent pending : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
        later |= name.equals(serviceName(pending));
      }
      if (shadow.getStopSelfId() <= 0 || (shadow.getStopSelfId() == lastStartIds.get(name) && !later)) {
        services.remove(name).destroy();
        shadowOf(Looper.getMainLooper()).idle();
      } else {
        ReflectionHelpers.setField(shadow, "selfStopped", false);
        ReflectionHelpers.setField(shadow, "stopSelfId", 0);
      }
    }
  }

  /**
   * Steps until done is true or timeoutMs has passed, advancing the main looper's clock with the
   * time waited. Returns done's last value.
   */
  public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      step();
      if (done.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
  }

  /** Steps for ms milliseconds. */
  public static void settle(long ms) {
    runUntil(() -> false, ms);
  }

  /** The running service of that class, or null. */
  public static <T extends Service> T service(Class<T> cls) {
    ServiceController<? extends Service> controller = services.get(cls.getName());
    return controller == null ? null : cls.cast(controller.get());
  }

  /** The class name of the service whose manifest filter takes the intent, or null. */
  private static String serviceName(Intent intent) {
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
    return info == null ? null : info.serviceInfo.name;
  }

  private static void deliver(Intent intent) {
    String name = serviceName(intent);
    if (name == null) {
      return; // no service takes it: Android's startService returns null
    }
    ServiceController<? extends Service> controller = services.get(name);
    if (controller == null) {
      try {
        controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      services.put(name, controller);
      lastStartIds.put(name, 0);
    }
    int startId = lastStartIds.get(name) + 1;
    lastStartIds.put(name, startId);
    controller.withIntent(intent).startCommand(0, startId);
  }

  /**
   * A player source's length: a media store item's file, or the bytes at an http address, read
   * with jaudiotagger. A source that cannot be read never prepares: step() reports MEDIA_ERROR_IO
   * to its error listener, as Android's player does.
   */
  private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
    String address = ReflectionHelpers.getField(source, "dataSource");
    File temp = null;
    try {
      File file;
      if (address.startsWith("content:")) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(Uri.parse(address), new String[] {"_data"}, null, null, null)) {
          file = new File(c.moveToFirst() ? c.getString(0) : "");
        }
      } else if (address.startsWith("http:")) {
        temp = file = File.createTempFile("stream", ".mp3");
        try (InputStream in = new URL(address).openStream()) {
          Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      } else {
        file = new File(address);
      }
      // getTrackLength() counts whole seconds, so durations here are multiples of 1000 ms, where
      // Android's player gives milliseconds.
      return new ShadowMediaPlayer.MediaInfo(AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000, 0);
    } catch (Exception e) {
      ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, -1);
      unreadable.add(info);
      return info;
    } finally {
      if (temp != null) {
        temp.delete();
      }
    }
  }
}
