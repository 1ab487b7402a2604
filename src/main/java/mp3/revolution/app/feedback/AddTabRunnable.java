package mp3.revolution.app.feedback;

import android.os.Bundle;
import android.widget.TabHost;

class AddTabRunnable implements Runnable {

    final Long tabId;
    final boolean closable;
    final String tag;
    final Class fragmentClass;
    final Bundle args;
    final PlayerController controller;


    AddTabRunnable(PlayerController controller, Long tabId, boolean closable, String tag, Class fragmentClass, Bundle args) {
        this.controller = controller;
        this.tabId = tabId;
        this.closable = closable;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    @Override
    public void run() {
        TabHost.TabSpec newSpec;
        // The tab id as text is the spec tag; closable picks createTabView, whose close button
        // closes the tab by its id, over the plain indicator.
        if (closable) {
            newSpec = controller.tabHost.newTabSpec(String.valueOf(tabId))
                    .setIndicator(controller.createTabView(tag, tabId));
        } else {
            newSpec = controller.tabHost.newTabSpec(String.valueOf(tabId))
                    .setIndicator(controller.createSimpleTabView(tag));
        }
        // A failing addTab is only printed, so the tab is simply not added.
        try {
            controller.tabAdapter.addTab(newSpec, fragmentClass, this.args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
