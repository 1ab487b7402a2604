/*
 * Worker-thread job that loads one request's bitmap and posts a BitmapDisplayTask to the view's
 * Activity.
 */
package mp3.revolution.app.images;

import android.app.Activity;
import android.graphics.Bitmap;

class LoadTask implements Runnable {
	final ArtLoader loader;
	ImageRequest request;
	
	LoadTask(ArtLoader loader, ImageRequest request ) {
		this.loader = loader;
		this.request = request;
	}
	
	@Override
	public void run() {
		if (!loader.isRequestStale(request)) {
			// The cast to long comes before the addition so the sum can't wrap: Integer.MAX_VALUE
			// + 1 gives 2147483648, not a negative number.
			long imageHashcode = (long) request.view.hashCode() + request.url.hashCode();
			Boolean alreadyWorking = (Boolean) loader.loadingUrls.get(imageHashcode);
			
			if (alreadyWorking == null || !alreadyWorking.equals(true)) {
				loader.loadingUrls.put(imageHashcode, true);
				Bitmap bmp = loader.loadBitmap(request.url);
				loader.loadingUrls.remove(imageHashcode);

				// Checked again after the possibly slow load, so a view rebound meanwhile isn't
				// sent work.
				if (!loader.isRequestStale(request)) {	
					BitmapDisplayTask bd = new BitmapDisplayTask(loader, bmp, request);
					// The view's context must be an Activity, or this cast throws.
					Activity a = (Activity) request.view.getContext();
					a.runOnUiThread(bd);
				}
			}
		}
	}
}
