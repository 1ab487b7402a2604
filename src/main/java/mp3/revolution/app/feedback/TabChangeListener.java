package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.TabHost;

import mp3.revolution.app.ui.PagerItem;

class TabChangeListener implements TabHost.OnTabChangeListener {

    final PlayerController tabs;

    TabChangeListener(PlayerController tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onTabChanged(String tabId) {
        PlayerController.controlsPanel.setVisibility(View.VISIBLE);
        if (tabId.equals(TabTag.MAIN.toString())) {
            PlayerController.controlsPanel.setVisibility(View.VISIBLE);
            tabs.showControls();
        } else {
            // On other tabs the controls stay visible only if the music player setting is set; the setting
            // defaults to false.
            if (AppSettings.getInstance().getBoolean(AppSettings.musicPlayerLabel, false)) {
                tabs.showControls();
            } else {
                tabs.hideControls();
            }
        }
        // With no tag recorded, take the current page's tag; a failed lookup only prints the trace
        // and leaves it null.
        if (tabs.selectedTag == null) {
            try {
                tabs.selectedTag = ((PagerItem) tabs.tabAdapter.tabs.get(tabs.viewPager.getCurrentItem())).tag;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!((PagerItem) tabs.tabAdapter.tabs.get(tabs.viewPager.getCurrentItem())).tag.equals(tabs.selectedTag)) {
            tabs.lastTag = tabs.selectedTag;
            tabs.selectedTag = null;
        }
        // Keeps the pager on the same index as the tab host.
        tabs.viewPager.setCurrentItem(tabs.tabHost.getCurrentTab());
        tabs.tabScroller.smoothScrollTo(tabs.getTabScrollPosition(), 0);
    }
}
