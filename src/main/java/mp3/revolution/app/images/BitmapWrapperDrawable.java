/*
 * Wraps one bitmap as a Drawable whose intrinsic and minimum size both equal the bitmap's own
 * pixel size. Drawing places it unscaled at the canvas origin with no Paint, so alpha and color
 * filter calls have no effect. A null bitmap would fail in every size query and in draw.
 */
package mp3.revolution.app.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapWrapperDrawable extends Drawable {

	private final Bitmap bitmap;

	public BitmapWrapperDrawable(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(final int alpha) {	}

	@Override
	public void setColorFilter(final ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.TRANSLUCENT; }

	@Override
	public void draw(final Canvas canvas) { 
		// With a null Paint the bitmap is drawn as is at the top-left, ignoring bounds.
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public int getMinimumHeight() { 
		return bitmap.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return bitmap.getWidth();
	}

}
