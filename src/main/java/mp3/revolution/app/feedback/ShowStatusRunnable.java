/*
 * Records a status text resource id as an ongoing event. The first time an id arrives, its text
 * goes into the switcher and the switcher is shown.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class ShowStatusRunnable implements Runnable {

    final PlayerController controller;
    final Integer textRes;

    ShowStatusRunnable(PlayerController controller, Integer textRes) {
        this.controller = controller;
        this.textRes = textRes;
    }

    @Override
    public void run() {
        if (!controller.ongoingEventIds.contains(textRes)) {
            controller.ongoingSwitcher.setText(controller.context.getText(textRes));
            controller.showOngoingEvents(false);
            controller.ongoingEventIds.add(textRes);
        }
        // The bar and its 30-pixel right padding in the tab scroller are set only while the bar is
        // gone, so repeated ids do not redo layout; HideStatusRunnable undoes both.
        if (!controller.ongoingEventIds.isEmpty() && controller.progressBar.getVisibility() == View.GONE) {
            controller.progressBar.setVisibility(View.VISIBLE);
            controller.tabScroller.setPadding(0, 0, 30, 0);
            controller.tabScroller.invalidate();
            controller.progressBar.invalidate();
        }
    }
}
