/*
 * Runs on TrackSearchFragment's handler with a result bundle and redraws the shared results
 * adapter for two actions.
 */
package mp3.revolution.app.search;

import android.os.Bundle;

class UiUpdateRunnable implements Runnable
{
    final TrackSearchFragment owner;
    final Bundle bundle;

    UiUpdateRunnable(TrackSearchFragment parent, Bundle b)
    {
        owner = parent;
        bundle = b;
    }


    @Override
    public void run()
    {
        // A bundle without ACTION gives null here, and the equals call below throws.
        final String action = bundle.getString("ACTION");

        if (action.equals("REFRESHUI"))
        {

            // The static adapter points at whichever instance inflated most recently, so that is
            // the one redrawn.
            TrackSearchFragment.resultsAdapter.notifyDataSetChanged();
        }
        else if (action.equals("DOWNLOAD_FINISHED"))
        {
            // A finished download is handled like REFRESHUI: the list is redrawn.
            TrackSearchFragment.resultsAdapter.notifyDataSetChanged();
        }
    }
}
