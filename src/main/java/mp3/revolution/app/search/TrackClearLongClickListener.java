/*
 * Empties the track search input on a long press; unlike the playlist version, it leaves focus
 * where it is.
 */
package mp3.revolution.app.search;

import android.view.View;

class TrackClearLongClickListener implements View.OnLongClickListener
{
    final TrackSearchFragment owner;

    TrackClearLongClickListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (owner.searchInput.getText().length() > 0)
        {
            owner.searchInput.setText("");
        }
        // Returning true consumes the long press, so the click hint toast does not also fire.
        return true;
    }

}
