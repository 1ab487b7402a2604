/*
 * Caches the views of one CursorSongAdapter row plus the position it was last bound to.
 */
package mp3.revolution.app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SongRowHolder{
    LinearLayout parent;
    TextView artist;
    TextView title;
    TextView duration;
    TextView size;
    int position;
    ImageView albumArt;
}
