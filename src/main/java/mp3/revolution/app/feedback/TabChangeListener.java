/*
 * Reacts to a tab switch: it shows or hides the player controls, tracks the current and previous
 * tab tags, and moves the view pager and the tab strip's scroll to match the TabHost's current
 * tab.
 */
package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.TabHost;

import mp3.revolution.app.ui.PagerItem;

class TabChangeListener implements TabHost.OnTabChangeListener {

    final PlayerController controller;

    TabChangeListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onTabChanged(String tabId) {
        // controlsPanel is a static field on PlayerController; it is made visible here even when
        // hideControls runs below.
        PlayerController.controlsPanel.setVisibility(View.VISIBLE);
        if (tabId.equals(TabTag.MAIN.toString())) {
            PlayerController.controlsPanel.setVisibility(View.VISIBLE);
            controller.showControls();
        } else {
            // On other tabs the controls stay visible only if the music player setting is set; the setting
            // defaults to false.
            if (AppSettings.getInstance().getBoolean(AppSettings.musicPlayerLabel, false)) {
                controller.showControls();
            } else {
                controller.hideControls();
            }
        }
        // With no remembered tag, the pager's current page tag is stored; if that lookup fails,
        // the error is only printed and selectedTag stays null.
        if (controller.selectedTag == null) {
            try {
                controller.selectedTag = ((PagerItem) controller.tabAdapter.tabs.get(controller.viewPager.getCurrentItem())).tag;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!((PagerItem) controller.tabAdapter.tabs.get(controller.viewPager.getCurrentItem())).tag.equals(controller.selectedTag)) {
            // The pager page no longer carries the remembered tag, so it moves to lastTag and
            // selectedTag is cleared until the next change sets it again.
            controller.lastTag = controller.selectedTag;
            controller.selectedTag = null;
        }
        // The pager moves only after the tag check, so that check sees the page shown before the
        // switch.
        controller.viewPager.setCurrentItem(controller.tabHost.getCurrentTab());
        controller.tabScroller.smoothScrollTo(controller.getTabScrollPosition(), 0);
    }
}
