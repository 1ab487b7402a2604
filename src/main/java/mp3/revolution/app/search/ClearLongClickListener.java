/*
 * Empties the playlist search text on a long press, then moves focus to the button's parent layout
 * and consumes the event.
 */
package mp3.revolution.app.search;

import android.view.View;
import android.widget.RelativeLayout;

class ClearLongClickListener implements View.OnLongClickListener
{
    final PlaylistSearchFragment owner;

    ClearLongClickListener(PlaylistSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (owner.searchText.getText().length() > 0)
        {
            // Text is reset only when there is some, so an already empty field gets no extra
            // change event for the text watcher.
            owner.searchText.setText("");
        }
        ((RelativeLayout) v.getParent()).requestFocus();
        // Returning true consumes the long press, so the click hint toast does not also appear.
        return true;
    }

}
