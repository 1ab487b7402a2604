/*
 * Hands each new text of the search field to the static results adapter's filter, so the shown
 * search results narrow as the user types; the other two callbacks are empty.
 */
package mp3.revolution.app.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the search field filters the results shown.
 */
class TrackSearchTextWatcher implements TextWatcher
{
    final TrackSearchFragment owner;

    TrackSearchTextWatcher(TrackSearchFragment parent)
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
        // Android's Filter does the filtering off the main thread and publishes to the adapter
        // afterwards, so the list can lag a keystroke behind the field.
        TrackSearchFragment.resultsAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
