package mp3.revolution.app.feedback;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {

    final PlayerController tabs;

    ControlsClickListener(PlayerController tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onClick(View v) {
        // Any click on the attached view shows the ongoing events, passing true.
        tabs.showOngoingEvents(true);
    }
}
