/*
 * Runs on the UI thread and applies a finished load to its view: the bitmap, or the placeholder
 * drawable when loading returned null.
 */
package mp3.revolution.app.images;

import android.graphics.Bitmap;

import mp3.revolution.app.R;

class BitmapDisplayTask implements Runnable {
	final ArtLoader loader;
	ImageRequest request;
	Bitmap bitmap;
	
	public BitmapDisplayTask(ArtLoader loader, Bitmap bitmap, ImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public void run() {
		// Checked again here because the view may have been rebound while this task waited in the
		// UI queue.
		if (!loader.isRequestStale(request))
			if (bitmap != null)
				request.view.setImageBitmap(bitmap);
			else
				request.view.setImageResource(R.drawable.dummy_album_art);
	}
}
