/*
 * Drops one status text resource id from the controller's ongoing events and hides the status
 * display only once no ids remain.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class HideStatusRunnable implements Runnable {
    final Integer textRes;
    final PlayerController controller;

    HideStatusRunnable(PlayerController controller, Integer textRes) {
        this.controller = controller;
        this.textRes = textRes;
    }

    @Override
    public void run() {
        if (controller.ongoingEventIds.contains(textRes)) {
            controller.ongoingEventIds.remove(textRes);
        }
        // While other ids are still pending, the bar stays shown. Once none remain, this undoes
        // ShowStatusRunnable: the bar and switcher are hidden, the text is cleared, and the
        // 30-pixel right padding goes back to 0.
        if (controller.ongoingEventIds.isEmpty()) {
            controller.progressBar.setVisibility(View.GONE);
            controller.ongoingSwitcher.setText("");
            controller.ongoingSwitcher.setVisibility(View.GONE);
            controller.tabScroller.setPadding(0, 0, 0, 0);
            controller.tabScroller.invalidate();
            controller.progressBar.invalidate();
        }
    }
}
