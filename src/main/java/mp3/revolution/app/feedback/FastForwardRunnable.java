/*
 * Repeating task that sends a bundle with ACTION SONG_FAST_FORWARD through
 * ListenerRegistry.notifyListeners with 5, then reposts itself on the controller's handler.
 */
package mp3.revolution.app.feedback;

import android.os.Bundle;

class FastForwardRunnable implements Runnable {

    final PlayerController controller;

    FastForwardRunnable(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Bundle fwdData = new Bundle();
        fwdData.putString("ACTION", "SONG_FAST_FORWARD");
        ListenerRegistry.notifyListeners(5, fwdData);
        // The next run comes 100 ms later, and the loop continues until this runnable is removed
        // from the handler.
        controller.handler.postDelayed(this, 100);
    }
}
