/*
 * Runs the track search when the keyboard's search action is pressed in the input field.
 */
package mp3.revolution.app.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TrackEditorActionListener implements TextView.OnEditorActionListener
{
    final TrackSearchFragment owner;

    TrackEditorActionListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only IME_ACTION_SEARCH starts a search, so the input's IME action must be set to search
        // for this to fire.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            owner.startSearch(owner.searchInput.getText().toString());
            return true;
        }
        // Other actions return false, so the field's default handling applies.
        return false;
    }
}
