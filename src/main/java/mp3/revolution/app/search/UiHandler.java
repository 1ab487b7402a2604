/*
 * Handler whose message 1 carries a TrackSearchFragment in obj and calls its refreshVisibleRows;
 * other codes are ignored.
 */
package mp3.revolution.app.search;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                ((TrackSearchFragment) msg.obj).refreshVisibleRows();
                break;
            default:
                break;
        }
    }
}
