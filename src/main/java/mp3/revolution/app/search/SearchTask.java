package mp3.revolution.app.search;

import android.os.AsyncTask;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;

import org.json.JSONObject;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DownloadTracker;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.network.WebFetcher;

/**
 * Searches the music site for a query off the main thread. The page is read with the shared
 * TrackSearchFragment.resultMatcher, which only this task's background thread uses. The results,
 * at most the search limit and sorted by title, replace DownloadTracker.songs on the UI thread.
 */
class SearchTask extends AsyncTask<String, Void, ArrayList>
{
    final TrackSearchFragment fragment;

    SearchTask(TrackSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute()
    {
        fragment.setControlsDisabled(true);
    }

    @Override
    protected ArrayList doInBackground(String... params)
    {
        ArrayList results = new ArrayList();
        // The default is 50. A limit of 0 still fetches the page but keeps no results.
        int limit = AppSettings.getInstance().getInt(AppSettings.searchLimitLabel, 50);
        try
        {
            String page = new WebFetcher().fetchText(
                    fragment.activity.getString(R.string.search_url) + URLEncoder.encode(params[0], "UTF-8"));

            Matcher matcher = TrackSearchFragment.resultMatcher;
            // The matcher is shared and keeps its position from the last search, so it must be
            // reset first.
            matcher.reset(page);
            while (results.size() < limit && matcher.find())
            {
                // Group 1 is "songUrl,durationSeconds", group 2 the artist as URL-encoded in the
                // link, group 3 the title.
                String info = matcher.group(1);
                // The last comma splits the group, so commas inside the URL stay: "a,b,187" gives
                // URL "a,b" and 187 seconds.
                int comma = info.lastIndexOf(',');
                String songUrl = info.substring(0, comma);
                // A non-numeric duration throws and ends parsing; the songs found so far are still
                // returned.
                int seconds = Integer.parseInt(info.substring(comma + 1));
                String artist = URLDecoder.decode(matcher.group(2), "UTF-8");
                String title = matcher.group(3);

                results.add(new Song(new JSONObject()
                        .put("title", title)
                        .put("artist", artist)
                        .put("duration", seconds)
                        .put("url", songUrl)));
            }
        }
        catch (Exception e)
        {
            // Any failure keeps the partial results, which are then sorted and shown.
            e.printStackTrace();
        }

        // Sorting comes after the limit: the first matches on the page are kept, not the first by
        // title.
        Collections.sort(results, new SongNameComparator(fragment));
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList results)
    {
        DownloadTracker.songs.clear();
        DownloadTracker.songs.addAll(results);
        TrackSearchFragment.resultsAdapter.setItems(DownloadTracker.songs);
        TrackSearchFragment.resultsAdapter.notifyDataSetChanged();

        fragment.setControlsDisabled(false);
        // The message also shows when the fetch itself failed.
        if (results.isEmpty())
        {
            fragment.showMessage("No songs found.");
        }
    }
}
