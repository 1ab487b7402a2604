/*
 * Starts a track search with the current input text when the search button is tapped.
 */
package mp3.revolution.app.search;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener
{
    final TrackSearchFragment owner;

    SearchButtonClickListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void onClick(View v)
    {
        owner.startSearch(owner.searchInput.getText().toString());
    }

}
