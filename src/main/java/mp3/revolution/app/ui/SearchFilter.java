/*
 * Filters a SearchResultAdapter's songs by a search string. performFiltering runs on the filter's
 * worker thread, lowercases the constraint and returns either the whole allItems list or the songs
 * whose key contains it. publishResults installs that list as the adapter's items and refills the
 * adapter.
 */
package mp3.revolution.app.ui;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;

import mp3.revolution.app.feedback.Song;

class SearchFilter extends Filter {

    final SearchResultAdapter owner;

    SearchFilter(SearchResultAdapter searchResultAdapter) {
        super();
        this.owner = searchResultAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final String filter = constraint.toString().toLowerCase();
        final FilterResults filterResults = new Filter.FilterResults();
        if (filter == null || filter.toString().length() <= 0) {
            synchronized (this) {
                filterResults.values = this.owner.allItems;
            }
        } else {

            final ArrayList<Song> filterList = new ArrayList<Song>();
            final ArrayList<Song> copy = new ArrayList<Song>();
            // Takes a snapshot so the loop does not iterate over allItems itself.
            synchronized (this) {
                copy.addAll(this.owner.allItems);
            }
            for (Iterator<Song> j = copy.iterator(); j.hasNext(); ) {
                final Song song = j.next();
                // Only the constraint is lowercased, and getKey is used as returned. Example:
                // typing Rock searches for rock inside each key.
                if (song.getKey().contains(filter)) {
                    filterList.add(song);
                }
            }
            filterResults.values = filterList;
        }
        return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint,
                                  FilterResults results) {
        // items is set first because getCount and getItem read it. The adapter's own storage is
        // then cleared and refilled from the same list.
        this.owner.items = (ArrayList<Song>) results.values;
        this.owner.clear();
        for (Iterator<Song> j = ((ArrayList<Song>) results.values).iterator(); j
                .hasNext(); ) {
            this.owner.add(j.next());
        }
        this.owner.notifyDataSetChanged();
    }
}
