/*
 * Holds one track's metadata, local file details, download sources and download progress. A Song
 * is built either from a JSON result (title, artist, duration in seconds, url) or from media-store
 * values. Title and artist give the download file name through MediaUtils.buildTrackFileName,
 * which setTitle and setArtist run again. getPreferredSource tries four source slots in a fixed
 * order and skips null slots and the "error" marker; markSourcesFailed sets that marker and
 * clearFailedSources removes it. updateProgress turns cumulative byte counts into a SpeedMeter
 * average and a progress line.
 */
package mp3.revolution.app.feedback;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Serializable {
    // This class maintains details about a track including
    // its title, album, artist, duration and download progress,
    // as well as the source URLs it can be downloaded from.

    private String sizeText = null;
    private String durationText = null;
    private SpeedMeter speedMeter = null;
    private boolean viewed = false;
    private boolean downloadRequested = false;
    private boolean downloaded = false;
    private String filePath = null;
    private long albumId = 0;
    private long mediaId = 0;

    /**
     * -1 means no progress has been recorded yet, so the first updateProgress call only stores the
     * time.
     */
    private long lastUpdateMs = -1;
    private long bytesDone = 0;
    private int speed = 0;
    private String progressText = null;

    private String fileName = null;
    private String album = null;
    private String artist = null;
    private int bitrate = 0;
    private long durationMs = 0;
    private String tag = null;
    private long sizeBytes = 0;
    private String title = null;
    private String url = null;
    private String primarySource = null;
    private String secondarySource = null;
    private String tertiarySource = null;
    private String fallbackSource = null;

    public Song(JSONObject json) {
        // getString and getInt throw JSONException on a missing key; fields set before that point
        // keep their values and the rest stay null or 0, so a missing "url" still leaves title and
        // artist filled.
        try {
            this.title = MediaUtils.cleanTitle(json.getString("title"));
            this.artist = MediaUtils.cleanTitle(json.getString("artist"));
            this.fileName = MediaUtils.buildTrackFileName(this.title, this.artist, "mp3");
            // The duration arrives in seconds, so 245 becomes 245000 ms.
            this.durationMs = json.getInt("duration") * 1000;
            this.durationText = MediaUtils.formatDuration(this.durationMs);
            this.url = json.getString("url");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * albumId is unboxed on assignment, so passing null throws NullPointerException.
     */
    public Song(long mediaId, String artist, String title, String album, long durMs, String filePath, Long albumId, long sizeBytes) {
        this.mediaId = mediaId;
        this.artist = artist;
        this.title = title;
        // The file name is built from title and artist before album or size are set, because it
        // depends only on those two.
        this.fileName = MediaUtils.buildTrackFileName(this.title, this.artist, "mp3");
        this.album = album;
        this.durationMs = durMs;
        this.filePath = filePath;
        this.albumId = albumId;
        this.sizeBytes = sizeBytes;

        this.durationText = MediaUtils.formatDuration(this.durationMs);
        // sizeText is fixed here and changes later only through setSizeBytes.
        this.sizeText = MediaUtils.formatFileSize(this.sizeBytes);
    }

    public boolean isViewed() {
        return viewed;
    }

    public String getKey() {
        // The key is lowercased and keeps null parts as text, so a song without an album gives
        // "artist|title|null".
        return (this.artist + "|" + this.title + "|" + this.album).toLowerCase();
    }

    public String getFilePath(Context context) {
        // The download goes to a folder chosen per artist, under the current file name.
        return MediaUtils.getMusicFilePath(context, this.artist) + "/" + fileName;

    }

    /**
     * speed=true tries primary, secondary, tertiary, then fallback, and speed=false tries them in
     * reverse; null is returned when every slot is null or "error".
     */
    public String getPreferredSource(boolean speed) {
        String source = null;

        if (speed) {
            if (this.primarySource != null && !this.primarySource.equals("error")) {
                source = this.primarySource;
            } else if (this.secondarySource != null && !this.secondarySource.equals("error")) {
                source = this.secondarySource;
            } else if (this.tertiarySource != null && !this.tertiarySource.equals("error")) {
                source = this.tertiarySource;
            } else if (this.fallbackSource != null && !this.fallbackSource.equals("error")) {
                source = this.fallbackSource;
            }
        } else {
            if (this.fallbackSource != null && !this.fallbackSource.equals("error")) {
                source = this.fallbackSource;
            } else if (this.tertiarySource != null && !this.tertiarySource.equals("error")) {
                source = this.tertiarySource;
            } else if (this.secondarySource != null && !this.secondarySource.equals("error")) {
                source = this.secondarySource;
            } else if (this.primarySource != null && !this.primarySource.equals("error")) {
                source = this.primarySource;
            }
        }

        return source;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * bytesDone is the running total, not an increment, and the difference from the last total is
     * the new sample.
     */
    public void updateProgress(long bytesDone) {
        long deltaBytes = bytesDone - this.bytesDone;
        this.bytesDone = bytesDone;
        try {
            long currentTime = System.currentTimeMillis();
            if (lastUpdateMs != -1) {
                if (speedMeter == null) {
                    speedMeter = new SpeedMeter();
                }
                // Bytes times 1000 over the ms elapsed gives bytes per second, e.g. 50000 bytes
                // over 200 ms gives 50000000 / 200 = 250000 B/s. An elapsed time of 0 ms throws
                // ArithmeticException, which the catch absorbs.
                speedMeter.addSample((int) Math.floor(deltaBytes * 1000 / (currentTime - lastUpdateMs)));
                this.speed = speedMeter.getAverage();

                // The time left is the remaining bytes divided by bytes per second, times 1000:
                // 1000000 bytes left at 250000 B/s gives 4 * 1000 = 4000 ms. An average speed of 0
                // throws ArithmeticException, and progressText then keeps its old value.
                this.progressText = MediaUtils.formatDuration((this.sizeBytes - this.bytesDone) / this.speed * 1000) + " remaining - " + MediaUtils.formatFileSize(this.bytesDone) + " of " + this.sizeText + "(" + MediaUtils.formatFileSize(this.speed) + "/s)";
            }
            // An exception above skips this line, so the next sample is measured from the older
            // timestamp and covers both intervals.
            lastUpdateMs = currentTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setArtist(String artist) {
        this.artist = artist;
        this.fileName = MediaUtils.buildTrackFileName(this.title, this.artist, "mp3");
    }

    public void markSourcesFailed() {
        // The marker is written only when all four slots are empty; if any slot holds a URL,
        // nothing changes.
        if (this.primarySource == null && this.secondarySource == null && this.tertiarySource == null && this.fallbackSource == null) {
            this.primarySource = "error";
            this.secondarySource = "error";
            this.tertiarySource = "error";
            this.fallbackSource = "error";
        }
    }

    public void setProgressText(String newText) {
        this.progressText = newText;
    }

    public void setDownloadRequested(boolean downloadRequested) {
        this.downloadRequested = downloadRequested;
    }

    /**
     * The int argument widens to long, and the size text is formatted again so it matches.
     */
    public void setSizeBytes(int sizeBytes) {
        this.sizeBytes = sizeBytes;
        this.sizeText = MediaUtils.formatFileSize(this.sizeBytes);
    }

    /**
     * Only slots holding "error" go back to null, so they can be filled again; slots with URLs are
     * kept.
     */
    public void clearFailedSources() {
        if (this.primarySource != null && this.primarySource.equals("error")) {
            this.primarySource = null;
        }
        if (this.secondarySource != null && this.secondarySource.equals("error")) {
            this.secondarySource = null;
        }
        if (this.tertiarySource != null && this.tertiarySource.equals("error")) {
            this.tertiarySource = null;
        }
        if (this.fallbackSource != null && this.fallbackSource.equals("error")) {
            this.fallbackSource = null;
        }
    }

    public void setTitle(String title) {
        this.title = title;
        this.fileName = MediaUtils.buildTrackFileName(this.title, this.artist, "mp3");
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * A later setTitle or setArtist builds the name from title and artist again.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setPrimarySource(String url) {
        this.primarySource = url;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /**
     * This is true when at least one slot holds "error", and false when all slots are null.
     */
    public boolean hasFailedSource() {
        return ((this.primarySource != null
                || this.secondarySource != null
                || this.tertiarySource != null
                || this.fallbackSource != null)
                && ((this.primarySource != null && this.primarySource.equals("error"))
                || (this.secondarySource != null && this.secondarySource.equals("error"))
                || (this.tertiarySource != null && this.tertiarySource.equals("error"))
                || (this.fallbackSource != null && this.fallbackSource.equals("error"))));
    }

    public String getArtist() {
        return artist;
    }

    public void setSecondarySource(String url) {
        this.secondarySource = url;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setTertiarySource(String url) {
        this.tertiarySource = url;
    }

    public String getAlbum() {
        return album;
    }

    public void setFallbackSource(String url) {
        this.fallbackSource = url;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getBytesDone() {
        return this.bytesDone;
    }

    /**
     * The next updateProgress builds a fresh meter with empty samples, while lastUpdateMs and
     * bytesDone are kept.
     */
    public void releaseSpeedMeter() {
        try {
            if (this.speedMeter != null) {
                this.speedMeter = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Uri getContentUri() {
        // JSON-built songs keep mediaId 0, so their URI ends in /0.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.mediaId);
    }

    public long getAlbumId() {
        return this.albumId;
    }

    /**
     * The path of the file this song was read from (the media store's _data); getFilePath(Context)
     * is where a download of it goes.
     */
    public String getFilePath() {
        return filePath;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getPrimarySource() {
        return primarySource;
    }

    public String getSecondarySource() {
        return secondarySource;
    }

    public String getTertiarySource() {
        return tertiarySource;
    }

    public String getFallbackSource() {
        return fallbackSource;
    }

    public boolean isDownloadRequested() {
        return downloadRequested;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
