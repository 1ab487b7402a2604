package mp3.revolution.app.feedback;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Container for a view that holds the item in the song list
 */
public class ListRowHolder
{
	public CheckBox checkBox;
	public TextView titleText, artistText, sizeText, infoText;
	public ImageView art;
	/**
	 * Position currently bound to this row. Background callbacks compare it with their own
	 * position to skip rows that were reused.
	 */
	public int position;
	public boolean selected;
}
