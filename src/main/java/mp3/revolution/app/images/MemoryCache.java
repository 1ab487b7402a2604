/*
 * Keeps a synchronized map from image URL to bitmap that displayImage reads before queuing a load.
 */
package mp3.revolution.app.images;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

	/**
	 * The third argument true makes the map access-ordered, so each get moves its entry to the
	 * most-recent end.
	 */
	private Map cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long currentSize = 0;
	private long maxSize = 1000000;

	public MemoryCache() {
		// The limit is set to a quarter of the maximum heap; for example, 64 MB gives 16 MB.
		setMaxSize(Runtime.getRuntime().maxMemory() / 4);
	}
	
	public Bitmap get(String imageId) {
		try {
			if (!cache.containsKey(imageId))
				return null;
			else
				return (Bitmap) cache.get(imageId);
		}
		catch (NullPointerException nx) { }
		return null;
	}
	
	public void clear() {
		cache.clear();
	}
	
	public void setMaxSize(long new_size) {
		maxSize = new_size;
	}
}
