package mp3.revolution.app.feedback;

import android.view.View;

class ShowStatusRunnable implements Runnable {

    final PlayerController tabs;
    final Integer textRes;

    ShowStatusRunnable(PlayerController tabs, Integer textRes) {
        this.tabs = tabs;
        this.textRes = textRes;
    }

    @Override
    public void run() {
        // Each text resource is shown and recorded once; a repeated id leaves the text and set
        // unchanged.
        if (!tabs.ongoingEventIds.contains(textRes)) {
            tabs.ongoingSwitcher.setText(tabs.context.getText(textRes));
            tabs.showOngoingEvents(false);
            tabs.ongoingEventIds.add(textRes);
        }
        // The right padding makes room for the progress bar; HideStatusRunnable sets it back to 0
        // when the last event ends.
        if (!tabs.ongoingEventIds.isEmpty() && tabs.progressBar.getVisibility() == View.GONE) {
            tabs.progressBar.setVisibility(View.VISIBLE);
            tabs.tabScroller.setPadding(0, 0, 30, 0);
            tabs.tabScroller.invalidate();
            tabs.progressBar.invalidate();
        }
    }
}
