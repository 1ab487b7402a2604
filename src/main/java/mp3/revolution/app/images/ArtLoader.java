/*
 * Loads album art into ImageView instances off the UI thread. displayImage records the URL each
 * view wants, shows a memory-cache hit at once, and otherwise gives a LoadTask to an eight-thread
 * pool. That task calls loadBitmap, which reads the disk cache file and downloads only when
 * NetworkMonitor reports CONNECTED, then posts the result to the UI thread. pendingViews lets each
 * step drop work for a view since bound to another URL. getInstance returns null until init has
 * run.
 */
package mp3.revolution.app.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp3.revolution.app.R;
import mp3.revolution.app.network.ConnectionState;
import mp3.revolution.app.network.NetworkMonitor;

public class ArtLoader {

	private Context cx;
	private static ArtLoader instance;
	/**
	 * Weak keys let a garbage-collected view drop out, and each put replaces the view's earlier
	 * URL, so only the newest request for a view counts.
	 */
	private Map pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	final int placeholderResId = R.drawable.dummy_album_art;
	MemoryCache memoryCache = new MemoryCache();
	DiskCache diskCache;
	Map loadingUrls = Collections.synchronizedMap(new WeakHashMap<Long, Boolean>());
	ExecutorService executor;

	private ArtLoader(Context cx) {
		diskCache = new DiskCache(cx);
		this.cx = cx;
		executor = Executors.newFixedThreadPool(8);
	}

	/**
	 * Only the first call builds the loader; later calls and their contexts are ignored.
	 */
	public static void init(Context cx) {
		if (null == instance)
			instance = new ArtLoader(cx);
	}

	public static ArtLoader getInstance() { return instance; }

	private void submitLoad(String url, ImageView imageView) {
		ImageRequest request = new ImageRequest(this, url, imageView);
		LoadTask task = new LoadTask(this, request);
		executor.submit(task);
	}

	public Bitmap loadBitmap(String imageUrl) {
		File f = diskCache.getCacheFile(imageUrl);
		Bitmap b = decodeSampledBitmap(f);

		if (b != null) 
			return b;
		else {
			// In the UNKNOWN or NOT_CONNECTED state the download is skipped and null is returned,
			// so the display task shows the placeholder.
			if (NetworkMonitor.getState() == ConnectionState.CONNECTED) {
				URL url;
				HttpURLConnection connection = null;
				OutputStream out = null;
				InputStream in = null;
				try {
					url = new URL(imageUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setInstanceFollowRedirects(true);
					in = connection.getInputStream();
					// Writing straight into the cache file means the next call for this URL is
					// served from disk.
					out = new FileOutputStream(f);
					StreamUtils.copyStream(in, out);
					b = decodeSampledBitmap(f);
					return b;
				}
				catch (Exception ex) {
					// Any failure yields null, which the display task turns into the placeholder
					// image; a partly written file is not kept for a later disk hit.
					ex.printStackTrace();
					f.delete();
					return null;
				}   
				finally {
					if (out != null) {
						try { out.close(); } 
						catch (Exception e) { e.printStackTrace(); }
					}

					if (in != null) {
						try { in.close(); } 
						catch (Exception e) { e.printStackTrace(); }
					}

					if (connection != null) {
						try { connection.disconnect(); } 
						catch (Exception e) { e.printStackTrace(); }
					}
				}
			}
			else
				return null;
		}
	}

	/**
	 * The URL is recorded before the cache lookup, so an older task still running for this view
	 * becomes stale and drops its result.
	 */
	public void displayImage(String url, ImageView imageView) {
		//put url-view pair in the map
		pendingViews.put(imageView, url);

		Bitmap b = memoryCache.get(url);

		if(b != null)
			imageView.setImageBitmap(b);
		else
			submitLoad(url, imageView);
	}

	// Returns true when the view is no longer bound to the request's URL.
	boolean isRequestStale(ImageRequest request) {
		String currentUrl = (String) pendingViews.get(request.view);

		if (null == currentUrl || !currentUrl.equals(request.url))
			return true;
		else
			return false;
	}

	public void clearCache() {
		memoryCache.clear();
	}

	/**
	 * A missing file throws FileNotFoundException, which is an IOException, so a disk miss returns
	 * null and loadBitmap moves on to the network.
	 */
	private Bitmap decodeSampledBitmap( File f){
		try {
			//decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream,null,o);
			stream.close();

			int scale = 1;

			final int REQUIRED_SIZE=70;

			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;

			// Halves while both halves stay at least 70. For a 500x300 image this gives 250x150
			// (scale 2), then 125x75 (scale 4); 62 < 70 stops the loop, so the image is decoded at
			// 1/4.
			while(true){
				if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale*=2;
			}

			//decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			stream = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
			return bitmap;
		} 
		catch (IOException e) {}
		
		return null;
	} 
}
