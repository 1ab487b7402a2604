package mp3.revolution.app.feedback;

class DeferredRemoval implements Runnable {

    final Long trackId;
    final boolean removeFromQueue;
    final PlayerController tabs;

    DeferredRemoval(PlayerController tabs, Long trackId, boolean removeFromQueue) {
        this.tabs = tabs;
        this.trackId = trackId;
        this.removeFromQueue = removeFromQueue;
    }

    @Override
    public void run() {
        // Does nothing unless removal was requested and a tab with this track id as its tag still
        // exists.
        if (tabs.tabAdapter != null && tabs.tabAdapter.hasTab(String.valueOf(trackId)) && removeFromQueue) {
            tabs.tabAdapter.removeTab(String.valueOf(trackId));
            if (tabs.items != null && tabs.items.contains(trackId)) {
                tabs.items.remove(trackId);
            }
        }
    }
}
