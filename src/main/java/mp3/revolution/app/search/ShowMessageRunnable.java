/*
 * Shows a long toast with a given message on the fragment's activity;
 * TrackSearchFragment.showMessage posts it to its handler.
 */
package mp3.revolution.app.search;

import android.widget.Toast;

class ShowMessageRunnable implements Runnable
{
    final TrackSearchFragment owner;
    final String message;

    ShowMessageRunnable(TrackSearchFragment parent, String s)
    {
        owner = parent;
        message = s;
    }

    @Override
    public void run()
    {
        Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
    }
}
