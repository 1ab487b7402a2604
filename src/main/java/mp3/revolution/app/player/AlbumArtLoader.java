/*
 * Looks up an album's art file in the MediaStore and decodes it shrunk by a power of two toward
 * the requested size, caching each decoded bitmap by file path until clearCache empties the cache.
 * Any failure is printed and yields null.
 */
package mp3.revolution.app.player;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.HashMap;

public class AlbumArtLoader {
  private static final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
  private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  static {
    boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    boundsOptions.inDither = false;
    // Makes the first decodeFile call fill only outWidth and outHeight, without decoding pixels.
    boundsOptions.inJustDecodeBounds = true;
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    decodeOptions.inDither = false;
  }
  private static final HashMap cache = new HashMap();

  public static Bitmap loadAlbumArt(Context context, long albumId, int width, int height) {
    Bitmap bm = null;
    Cursor cur = null;
    try {
      cur = context.getContentResolver().query(
          MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
          new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART }, "_id='"
              + albumId + "'", null, null);
      cur.moveToFirst();

      String path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
      // With no art path for the album, the result stays null.
      if (path != null) {
        if (!cache.containsKey(path)) {
          BitmapFactory.decodeFile(path, boundsOptions);
          // Example: 1000x1000 art with a 200x200 request starts at 500x500, which exceeds the
          // bounds, giving 250 and sample 2. 250 still does, giving 125 and sample 4, so the
          // decoded bitmap is 250x250.
          int w = boundsOptions.outWidth >> 1;
          int h = boundsOptions.outHeight >> 1;
          int sampleSize = 1;
          // Halve the size while it still exceeds the requested bounds
          while (w > width - 1 && h > height) {
            w >>= 1;
            h >>= 1;
            sampleSize <<= 1;
          }
          decodeOptions.inSampleSize = sampleSize;
          bm = BitmapFactory.decodeFile(path, decodeOptions);
          cache.put(path, bm);
        } else {
          bm = (Bitmap) cache.get(path);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // Closes the cursor whether or not decoding succeeded.
      if (cur != null)
        cur.close();
    }
    return bm;
  }

  public static void clearCache() {
    synchronized (cache) {
      cache.clear();
    }
  }
}
