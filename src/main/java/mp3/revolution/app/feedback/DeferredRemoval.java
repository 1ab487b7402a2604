package mp3.revolution.app.feedback;

class DeferredRemoval implements Runnable {

    final Long tabId;
    final boolean triggerRemoval;
    final PlayerController controller;

    DeferredRemoval(PlayerController controller, Long tabId, boolean triggerRemoval) {
        this.controller = controller;
        this.tabId = tabId;
        this.triggerRemoval = triggerRemoval;
    }

    @Override
    public void run() {
        // Does nothing unless removal was requested and a tab with this id as its tag still
        // exists.
        if (controller.tabAdapter != null && controller.tabAdapter.hasTab(String.valueOf(tabId)) && triggerRemoval) {
            controller.tabAdapter.removeTab(String.valueOf(tabId));
            if (controller.items != null && controller.items.contains(tabId)) {
                controller.items.remove(tabId);
            }
        }
    }
}
