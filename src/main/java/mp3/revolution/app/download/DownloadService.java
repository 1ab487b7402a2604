package mp3.revolution.app.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DownloadTracker;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.MediaScanHelper;
import mp3.revolution.app.feedback.MediaUtils;
import mp3.revolution.app.feedback.Song;

/**
 * Downloads the songs it is given with the ADD action, one after another on a single worker thread.
 * activeDownloads holds the songs queued or downloading, and is only changed on the main thread;
 * the Downloads tab shows it on each REFRESHUI sent to listener group 3. A finished song is moved
 * to its file path and scanned into the media store; a failed one leaves no partial file. The
 * service stops itself when nothing is left.
 */
public class DownloadService extends Service {

    /**
     * onStartCommand ignores intents with any other action.
     */
    private static final String ACTION_ADD = "mp3.revolution.app.download.action.ADD";

    /**
     * Songs queued or downloading. A song is added as soon as the service gets it, so SongInfoView's
     * duplicate check sees it at once.
     */
    public static ArrayList activeDownloads = new ArrayList();

    private ExecutorService worker;
    private Handler handler;
    /**
     * stopSelf(int) stops only when no start newer than this id has come in.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Completion steps, list changes and listener calls are posted here, to the main thread.
        handler = new Handler(Looper.getMainLooper());
        // One thread, so downloads run one at a time, in the order they were added.
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        // shutdown takes no new downloads but lets queued ones run; their completions are still
        // posted to the main looper.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (ACTION_ADD.equals(intent.getAction())) {
            Song song = (Song) intent.getSerializableExtra("MediaInfo");
            // Added before the work is queued, so the refresh lists the song while it waits.
            activeDownloads.add(song);
            notifyRefresh();
            worker.execute(new Download(song));
        }
        return START_NOT_STICKY;
    }

    /**
     * Sends REFRESHUI to listener group 3 (DownloadsFragment), which rebuilds its list from
     * activeDownloads. Called on the main thread only.
     */
    private void notifyRefresh() {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "REFRESHUI");
        ListenerRegistry.notifyListeners(3, bundle);
    }

    /**
     * Stops the service once nothing is queued or downloading. With the id of the last start, a
     * start not yet delivered keeps the service running. Runs on the main thread.
     */
    private void stopWhenEmpty() {
        if (activeDownloads.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    /**
     * Downloads one song on the worker thread into a temporary file, then moves it to the song's
     * file path.
     */
    private class Download implements Runnable {
        final Song song;

        Download(Song song) {
            this.song = song;
        }

        @Override
        public void run() {
            File temp = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(song.getUrl()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                // HttpURLConnection follows same-protocol redirects itself; any 4xx or 5xx answer
                // fails the download.
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + song.getUrl());
                }
                // -1 when the server sends no Content-Length; the short-read check below is then
                // skipped.
                int length = connection.getContentLength();
                song.setSizeBytes(length);

                // The partial file lives in the cache dir and never appears under the music
                // folder.
                temp = File.createTempFile("download", ".part", getCacheDir());
                long bytesDone = 0;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    long lastUpdate = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        bytesDone += n;
                        // Progress, speed and the Downloads tab are updated about every 500 ms;
                        // Song's speed reckoning needs time between two calls.
                        long now = System.currentTimeMillis();
                        // lastUpdate starts at 0, so the first chunk always reports progress.
                        if (now - lastUpdate >= 500) {
                            lastUpdate = now;
                            song.updateProgress(bytesDone);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyRefresh();
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Example: Content-Length 1000 but the stream ends at 600 bytes; that throws, and
                // the temp file is deleted.
                if (length >= 0 && bytesDone != length) {
                    throw new IOException("Short read: " + bytesDone + " of " + length + " bytes for " + song.getUrl());
                }

                // An existing file at the path is kept under an "old" name by moveFile.
                final File file = new File(song.getFilePath(DownloadService.this));
                MediaUtils.moveFile(temp, file);
                song.releaseSpeedMeter();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed on the main thread, like every change to activeDownloads.
                        activeDownloads.remove(song);
                        DownloadTracker.markDownloadFinished(song.getUrl());
                        // The application context: the scan may outlive this service.
                        new MediaScanHelper(getApplicationContext(), file);
                        // Only finished downloads raise the counter; the failure path leaves it as
                        // it is.
                        AppSettings.getInstance().putInt(AppSettings.downloadCountLabel,
                                AppSettings.getInstance().getInt(AppSettings.downloadCountLabel, 0) + 1);
                        notifyRefresh();
                        // Runs after the removal, so the last finished song stops the service.
                        stopWhenEmpty();
                    }
                });
            } catch (Exception e) {
                // Every failure, including a 4xx or 5xx answer and a short read, ends here: no
                // file, no count.
                e.printStackTrace();
                if (temp != null) {
                    // temp is null when the failure came before createTempFile.
                    temp.delete();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activeDownloads.remove(song);
                        notifyRefresh();
                        stopWhenEmpty();
                    }
                });
            } finally {
                if (connection != null) {
                    // Runs on both paths.
                    connection.disconnect();
                }
            }
        }
    }
}
