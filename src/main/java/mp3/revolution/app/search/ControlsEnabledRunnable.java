package mp3.revolution.app.search;

class ControlsEnabledRunnable implements Runnable
{
    final TrackSearchFragment owner;
    final boolean enabled;

    ControlsEnabledRunnable(TrackSearchFragment parent, boolean b)
    {
        owner = parent;
        enabled = b;
    }

    /**
     * The flag is inverted: true disables the search button, clear button and input, and false
     * enables them.
     */
    @Override
    public void run()
    {
        owner.searchButton.setEnabled(!enabled);
        owner.searchButton.setClickable(!enabled);

        owner.clearButton.setEnabled(!enabled);
        owner.clearButton.setClickable(!enabled);

        owner.searchInput.setEnabled(!enabled);
        owner.searchInput.setClickable(!enabled);
    }
}
