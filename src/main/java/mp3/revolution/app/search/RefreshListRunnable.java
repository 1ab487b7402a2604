/*
 * Runs on PlaylistSearchFragment's handler with a result bundle and, for the REFRESHLIST action,
 * rebuilds the song list through refreshSongs(true).
 */
package mp3.revolution.app.search;

import android.os.Bundle;

class RefreshListRunnable implements Runnable
{
    final PlaylistSearchFragment owner;
    final Bundle bundle;

    RefreshListRunnable(PlaylistSearchFragment parent, Bundle b)
    {
        owner = parent;
        bundle = b;
    }


    @Override
    public void run()
    {
        // The bundle must carry ACTION: a missing key gives null and the equals call throws.
        final String action = bundle.getString("ACTION");

        if (action.equals("REFRESHLIST"))
        {
            try
            {
                // Forcing makes a new adapter over a fresh query instead of rerunning the old one.
                owner.refreshSongs(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }
}
