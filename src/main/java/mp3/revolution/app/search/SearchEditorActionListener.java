/*
 * Ends editing in the playlist search field by moving focus to the field's parent RelativeLayout.
 */
package mp3.revolution.app.search;

import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final PlaylistSearchFragment owner;

    SearchEditorActionListener(PlaylistSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // A null event means an IME action such as Done; in that case focus moves as well and the
        // action is consumed.
        if (event != null)
        {
            // Shift with Enter is not consumed, so the field handles that key itself.
            if (!event.isShiftPressed())
            {
                ((RelativeLayout) v.getParent()).requestFocus();
                // Taking focus from the field makes SearchFocusListener hide the keyboard and show
                // the player controls.
                return true;
            }
        }
        else
        {
            ((RelativeLayout) v.getParent()).requestFocus();
            return true;
        }
        return false;
    }
}
