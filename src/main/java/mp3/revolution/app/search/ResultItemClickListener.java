/*
 * Opens the song menu for a tapped search result and may also prompt the user to rate the app.
 */
package mp3.revolution.app.search;

import android.view.View;
import android.widget.AdapterView;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DownloadTracker;
import mp3.revolution.app.feedback.RatePromptDialog;
import mp3.revolution.app.feedback.Song;

class ResultItemClickListener implements AdapterView.OnItemClickListener
{
    final TrackSearchFragment owner;

    ResultItemClickListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void onItemClick(AdapterView av, final View v, final int position, final long id)
    {
        // The row position indexes DownloadTracker.songs, the same list the results adapter is
        // built on, so both must stay in step.
        owner.songMenu.setSong((Song) DownloadTracker.songs.get(position));
        owner.songMenu.show();

        // The prompt appears only while the rate flag is false and the download count is above 5:
        // a count of 6 shows it, 5 does not. It shows on every tap while both hold.
        if (!AppSettings.getInstance().getBoolean(AppSettings.rateAppLabel, false) && AppSettings.getInstance().getInt(AppSettings.downloadCountLabel, 0) > 5)
        {
            new RatePromptDialog(owner.activity, null).show();
        }
    }
}
