/*
 * Hides the player controls while the track search input has focus, and shows them again when it
 * loses focus.
 */
package mp3.revolution.app.search;

import android.view.View;

import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.PlayerController;

class SearchFocusChangeListener implements View.OnFocusChangeListener
{
    final TrackSearchFragment owner;

    SearchFocusChangeListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            PlayerController.getInstance().hideControls();
        }
        else
        {
            // On losing focus, controls come back only when the music player setting is true,
            // which defaults to false, so they stay hidden unless that setting is enabled.
            if (AppSettings.getInstance().getBoolean(AppSettings.musicPlayerLabel, false))
            {
                PlayerController.getInstance().showControls();
            }
        }
    }
}
