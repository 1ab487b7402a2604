/*
 * Caches a download row's title, progress bar and details views.
 */
package mp3.revolution.app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class TrackViewHolder{
	TextView title;
	SeekBar progress;
	TextView details;

}
