/*
 * Calls the owner fragment's refreshSongs with false on every text change in the player's search
 * field; the before and after callbacks do nothing.
 */
package mp3.revolution.app.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the player's search field re-filters the song list.
 */
class PlaylistSearchTextWatcher implements TextWatcher
{
    final PlaylistSearchFragment owner;

    PlaylistSearchTextWatcher(PlaylistSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // This runs once per edit, before afterTextChanged, so the list follows each typed or
        // deleted character.
        owner.refreshSongs(false);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
