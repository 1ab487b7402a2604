/*
 * Shows a short toast telling the user that a long press on the track search clear button empties
 * the search bar.
 */
package mp3.revolution.app.search;

import android.view.View;
import android.widget.Toast;

class TrackClearHintClickListener implements View.OnClickListener
{
    final TrackSearchFragment owner;

    TrackClearHintClickListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void onClick(View v)
    {
        Toast.makeText(owner.activity, "Press long to clear searchbar.", Toast.LENGTH_SHORT).show();
    }

}
