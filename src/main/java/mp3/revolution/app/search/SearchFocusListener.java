/*
 * Hides the player controls while the playlist search text has focus, and on losing focus shows
 * them and closes the keyboard.
 */
package mp3.revolution.app.search;

import android.view.View;

import mp3.revolution.app.feedback.PlayerController;

class SearchFocusListener implements View.OnFocusChangeListener
{
    final PlaylistSearchFragment owner;

    SearchFocusListener(PlaylistSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            PlayerController.getInstance().hideControls();
        }
        else
        {
            // Unlike the track search version, this shows the controls without checking any
            // setting.
            PlayerController.getInstance().showControls();
            // Uses the search field's window token, so the field must still be attached when focus
            // leaves.
            owner.inputMethodManager.hideSoftInputFromWindow(owner.searchText.getWindowToken(), 0);
        }
    }
}
