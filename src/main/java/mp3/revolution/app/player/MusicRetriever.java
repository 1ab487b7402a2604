package mp3.revolution.app.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.util.Random;

import mp3.revolution.app.StorageUtils;
import mp3.revolution.app.feedback.Song;

/**
 * Queries the user's music from the MediaStore.
 */
public class MusicRetriever {

  final String tag = "MusicRetriever";
  private Context context;
  ContentResolver resolver;
  Cursor cursor = null;
  Random random = new Random();
  private static MusicRetriever instance;
  private Handler handler;

  private MusicRetriever(ContentResolver cr, Context context) {
    this.context = context;
    resolver = cr;
    handler = new Handler();
  }

  public static MusicRetriever getInstance() {
    // Null until init has run.
    return instance;
  }

  /**
   * Creates the single instance on first call and runs an unfiltered query.
   */
  public static void init(ContentResolver cr, Context context) {
    // Only the first call creates the instance. Later calls are ignored even with another
    // resolver.
    if (instance == null) {
      instance = new MusicRetriever(cr, context);
      // An empty keyword lists all music under the storage path.
      instance.query("");
    }
  }

  /**
   * Queries music files under the storage path, optionally filtered by title or artist.
   * 
   * @return the resulting cursor, or the previous one if the query failed
   */
  public Cursor query(String keyword) {
    Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    try {
      String path = StorageUtils.getStoragePath(context);
      if (keyword == null || keyword.length() <= 0) {
        cursor = resolver.query(contentUri, null, "is_music = 1 AND _data LIKE ?",
          new String[] { path + "/%" }, "LOWER(title) ASC");
      } else {
        // Matches the keyword anywhere in title or artist. A % or _ in the keyword acts as a LIKE
        // wildcard.
        String queryKey = keyword.toLowerCase();
        cursor = resolver.query(
          contentUri,
          null,
          "is_music = 1 AND _data LIKE ? AND (LOWER(title) LIKE ? OR LOWER(artist) LIKE ?)",
          new String[] { path + "/%", "%" + queryKey + "%", "%" + queryKey + "%" },
          "LOWER(title) ASC");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // On failure the previous cursor is returned, which is null if no query has succeeded yet.
    return cursor;
  }

  /**
   * Returns the song at the given cursor position, falling back to the first one when the
   * position is out of range, or null on failure.
   */
  public Song getSong(int currentIndex) {
    try {
      // An out-of-range index, -99 included, leaves the cursor before the first or after the last
      // row, so the first song is used.
      cursor.moveToPosition(currentIndex);
      if (cursor.isAfterLast() || cursor.isBeforeFirst()) {
        cursor.moveToFirst();
      }
      int artistColumn = cursor.getColumnIndex(Media.ARTIST);
      int songColumn = cursor.getColumnIndex(Media.TITLE);
      int albumColumn = cursor.getColumnIndex(Media.ALBUM);
      int durationColumn = cursor.getColumnIndex(Media.DURATION);
      int sizeColumn = cursor.getColumnIndex(Media.SIZE);
      int idColumn = cursor.getColumnIndex(Media._ID);
      int filePathIndex = cursor.getColumnIndex(Media.DATA);
      int albumIdColumn = cursor.getColumnIndex(Media.ALBUM_ID);
      // A missing column (index -1), a null cursor or an empty one throws and yields null.
      Song song = new Song(cursor.getLong(idColumn),
          cursor.getString(artistColumn), cursor.getString(songColumn),
          cursor.getString(albumColumn), cursor.getLong(durationColumn),
          cursor.getString(filePathIndex),
          cursor.getLong(albumIdColumn), cursor.getLong(sizeColumn));
      return song;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
