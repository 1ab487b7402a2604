/*
 * Orders Song objects by title through the raw Comparator interface, casting each argument to
 * Song.
 */
package mp3.revolution.app.search;

import java.util.Comparator;

import mp3.revolution.app.feedback.Song;

public class SongNameComparator implements Comparator
{
    final TrackSearchFragment owner;

    public SongNameComparator(TrackSearchFragment parent)
    {
        owner = parent;
    }

    public int compareSongs(Song o1, Song o2)
    {
        // String.compareTo compares UTF-16 code units, so case matters: "Zebra" sorts before
        // "apple". A null title throws.
        return o1.getTitle().compareTo(o2.getTitle());
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // A non-Song argument throws ClassCastException.
        return compareSongs((Song) o1, (Song) o2);
    }
}
