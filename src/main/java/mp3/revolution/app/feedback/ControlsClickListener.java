/*
 * Click handler that asks the shared PlayerController to show its ongoing-event display, passing
 * true on every click.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {

    final PlayerController controller;

    ControlsClickListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.showOngoingEvents(true);
    }
}
