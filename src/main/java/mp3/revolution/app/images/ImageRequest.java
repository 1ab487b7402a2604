/*
 * Pairs an image URL with its target view, letting tasks ask ArtLoader whether that view still
 * wants it.
 */
package mp3.revolution.app.images;

import android.widget.ImageView;

class ImageRequest {
	final ArtLoader loader;
	public String url;
	public ImageView view;
	
	public ImageRequest(ArtLoader loader, String url, ImageView view) {
		this.loader = loader;
		this.url = url;
		this.view = view;
	}	
}
