package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Host stand-in for Android's media store (the provider under the authority "media"), which
 * Robolectric does not have. SQLite tables for audio media and albums with the columns the app
 * reads, under MediaStore's names (the size is "_size"). Queries run as given (projection,
 * selection, arguments, order); deletes go by item URI, or by table URI and selection.
 * call("scan_file", path) is what MediaScannerConnection and MediaStore.scanFile use: the file's
 * tags and length are read with jaudiotagger, its row is inserted or replaced, and the item URI is
 * returned under Intent.EXTRA_STREAM; a file that is missing or unreadable returns no URI and loses
 * its row. Host.install registers it.
 */
public class MediaStoreProvider extends ContentProvider {
  private static final String AUDIO = "audio";
  private static final String ALBUMS = "albums";
  private SQLiteOpenHelper helper;

  @Override
  public boolean onCreate() {
    helper = new SQLiteOpenHelper(getContext(), "media-store.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
            + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, _size INTEGER,"
            + " is_music INTEGER, date_added INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE,"
            + " album_art TEXT)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return true;
  }

  /** The table of a URI, and in id[0] the item id when it names one (else -1). */
  private static String table(Uri uri, long[] id) {
    String path = uri.getPath();
    String audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath();
    String albums = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.getPath();
    id[0] = path.equals(audio) || path.equals(albums) ? -1 : ContentUris.parseId(uri);
    if (path.equals(audio) || path.startsWith(audio + "/")) {
      return AUDIO;
    }
    if (path.equals(albums) || path.startsWith(albums + "/")) {
      return ALBUMS;
    }
    // Only the external volume's audio and album URIs are known here, and any other throws, while
    // Android's media store also serves others such as the internal volume's.
    throw new IllegalArgumentException("Unknown URI " + uri);
  }

  private static String[] withId(long id, String[] args) {
    String[] all = new String[(args == null ? 0 : args.length) + 1];
    all[0] = String.valueOf(id);
    if (args != null) {
      System.arraycopy(args, 0, all, 1, args.length);
    }
    return all;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    long[] id = new long[1];
    String table = table(uri, id);
    if (id[0] >= 0) {
      selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
      selectionArgs = withId(id[0], selectionArgs);
    }
    Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    long[] id = new long[1];
    String table = table(uri, id);
    if (id[0] >= 0) {
      selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
      selectionArgs = withId(id[0], selectionArgs);
    }
    int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    if (!"scan_file".equals(method)) {
      return null;
    }
    Bundle out = new Bundle();
    Uri uri = scan(new File(arg));
    if (uri != null) {
      out.putParcelable(Intent.EXTRA_STREAM, uri);
    }
    return out;
  }

  /** Reads the file into its row; null, and no row, when it cannot be read. */
  private Uri scan(File file) {
    SQLiteDatabase db = helper.getWritableDatabase();
    String path = file.getAbsolutePath();
    ContentValues values = new ContentValues();
    try {
      if (!file.isFile()) {
        throw new IOException("No file " + path);
      }
      AudioFile audio = AudioFileIO.read(file);
      Tag tag = audio.getTag();
      String name = file.getName();
      String title = tag == null ? "" : tag.getFirst(FieldKey.TITLE);
      String artist = tag == null ? "" : tag.getFirst(FieldKey.ARTIST);
      String album = tag == null ? "" : tag.getFirst(FieldKey.ALBUM);
      values.put("title", title.isEmpty() ? (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) : title);
      // Without tags Android's scanner shows the artist as unknown and the folder as the album.
      values.put("artist", artist.isEmpty() ? MediaStore.UNKNOWN_STRING : artist);
      album = album.isEmpty() ? file.getParentFile().getName() : album;
      values.put("album", album);
      values.put("album_id", albumId(db, album));
      // jaudiotagger gives whole seconds, so every duration here is a multiple of 1000 ms;
      // Android's scanner stores the exact milliseconds.
      values.put("duration", audio.getAudioHeader().getTrackLength() * 1000L);
    } catch (Exception e) {
      if (db.delete(AUDIO, "_data = ?", new String[] {path}) > 0) {
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
      }
      return null;
    }
    values.put("_data", path);
    values.put("_size", file.length());
    values.put("is_music", 1);
    values.put("date_added", System.currentTimeMillis() / 1000);
    Cursor old = db.query(AUDIO, new String[] {"_id"}, "_data = ?", new String[] {path}, null, null, null);
    long id = old.moveToFirst() ? old.getLong(0) : -1;
    old.close();
    if (id >= 0) {
      db.update(AUDIO, values, "_id = ?", new String[] {String.valueOf(id)});
    } else {
      id = db.insert(AUDIO, null, values);
    }
    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    getContext().getContentResolver().notifyChange(uri, null);
    return uri;
  }

  private static long albumId(SQLiteDatabase db, String album) {
    Cursor c = db.query(ALBUMS, new String[] {"_id"}, "album = ?", new String[] {album}, null, null, null);
    try {
      if (c.moveToFirst()) {
        return c.getLong(0);
      }
    } finally {
      c.close();
    }
    ContentValues values = new ContentValues();
    values.put("album", album);
    return db.insert(ALBUMS, null, values);
  }

  @Override
  public String getType(Uri uri) {
    // Null for every URI in this stub, while Android's media store gives MIME types for its tables
    // and items.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("The app inserts nothing; files come in by scan_file");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("The app updates nothing; files come in by scan_file");
  }
}
