/*
 * Picks the directory for downloaded art and maps each URL to a file inside it.
 */
package mp3.revolution.app.images;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {

	private File cacheDir;
	
	public DiskCache(Context cx) {
		// Uses mp3REVOLUTION/_ImageCache under external storage when it is mounted, otherwise the
		// app's internal cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory() + "/mp3REVOLUTION", "_ImageCache");
		else
			cacheDir = cx.getCacheDir();

		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getCacheFile (String url) {
		// The file name is the URL's hash code in decimal, possibly with a minus sign, so URLs
		// with equal hashes share one file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
