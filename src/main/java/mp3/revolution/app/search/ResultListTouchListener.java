/*
 * Tracks whether the finger has left the result list and asks for a row refresh when it lifts
 * mid-scroll.
 */
package mp3.revolution.app.search;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

class ResultListTouchListener implements View.OnTouchListener
{
    final TrackSearchFragment owner;

    ResultListTouchListener(TrackSearchFragment parent)
    {
        owner = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int action = event.getAction();
        // UP and CANCEL both count as a release; any other event, including MOVE, marks the touch
        // as still held.
        owner.touchReleased = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (owner.touchReleased && owner.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            // A release while the list is still moving or flinging triggers a refresh at once,
            // instead of waiting for the scroll to go idle.
            owner.scheduleUpdate();
        }
        // Returning false leaves the event to the list, so scrolling and item clicks still work.
        return false;
    }
}
