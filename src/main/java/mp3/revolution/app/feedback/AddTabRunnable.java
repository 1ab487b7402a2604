package mp3.revolution.app.feedback;

import android.os.Bundle;
import android.widget.TabHost;

class AddTabRunnable implements Runnable {

    final Long tabId;
    final boolean useCount;
    final String tag;
    final Class fragmentClass;
    final Bundle args;
    final PlayerController tabs;


    AddTabRunnable(PlayerController tabs, Long tabId, boolean useCount, String tag, Class fragmentClass, Bundle args) {
        this.tabs = tabs;
        this.tabId = tabId;
        this.useCount = useCount;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    @Override
    public void run() {
        TabHost.TabSpec newSpec;
        // The tab id as text is the spec tag; useCount picks createTabView, which also gets the
        // id, over the plain indicator.
        if (useCount) {
            newSpec = tabs.tabHost.newTabSpec(String.valueOf(tabId))
                    .setIndicator(tabs.createTabView(tag, tabId));
        } else {
            newSpec = tabs.tabHost.newTabSpec(String.valueOf(tabId))
                    .setIndicator(tabs.createSimpleTabView(tag));
        }
        // A failing addTab is only printed, so the tab is simply not added.
        try {
            tabs.tabAdapter.addTab(newSpec, fragmentClass, this.args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
