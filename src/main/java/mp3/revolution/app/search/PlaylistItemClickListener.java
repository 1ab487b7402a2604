/*
 * Opens the tag editor menu for the tapped row of the playlist search list.
 */
package mp3.revolution.app.search;

import android.view.View;
import android.widget.AdapterView;

import mp3.revolution.app.player.MusicRetriever;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener
{
    final PlaylistSearchFragment owner;

    PlaylistItemClickListener(PlaylistSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id)
    {
        // Focusing the list pulls focus off the search text if it had it, which hides the keyboard
        // through SearchFocusListener.
        parent.requestFocus();
        // The row position goes straight to MusicRetriever.getSong, so list rows and the
        // retriever's songs must share the same indexing.
        owner.menuHelper.setSong(MusicRetriever.getInstance().getSong(position), position);
        owner.menuHelper.show();
    }
}
