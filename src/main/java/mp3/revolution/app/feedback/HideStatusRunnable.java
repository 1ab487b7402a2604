package mp3.revolution.app.feedback;

import android.view.View;

class HideStatusRunnable implements Runnable {
    final Integer textRes;
    final PlayerController tabs;

    HideStatusRunnable(PlayerController tabs, Integer textRes) {
        this.tabs = tabs;
        this.textRes = textRes;
    }

    @Override
    public void run() {
        if (tabs.ongoingEventIds.contains(textRes)) {
            tabs.ongoingEventIds.remove(textRes);
        }
        // The bar, text and padding are cleared only after the last ongoing event is gone; others
        // keep them shown.
        if (tabs.ongoingEventIds.isEmpty()) {
            tabs.progressBar.setVisibility(View.GONE);
            tabs.ongoingSwitcher.setText("");
            tabs.ongoingSwitcher.setVisibility(View.GONE);
            tabs.tabScroller.setPadding(0, 0, 0, 0);
            tabs.tabScroller.invalidate();
            tabs.progressBar.invalidate();
        }
    }
}
