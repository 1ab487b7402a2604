package mp3.revolution.app.search;

class ControlsEnabledRunnable implements Runnable
{
    final TrackSearchFragment owner;
    final boolean disabled;

    ControlsEnabledRunnable(TrackSearchFragment parent, boolean b)
    {
        owner = parent;
        disabled = b;
    }

    /**
     * Disables the search button, clear button and input while disabled is set, else enables them.
     */
    @Override
    public void run()
    {
        owner.searchButton.setEnabled(!disabled);
        owner.searchButton.setClickable(!disabled);

        owner.clearButton.setEnabled(!disabled);
        owner.clearButton.setClickable(!disabled);

        owner.searchInput.setEnabled(!disabled);
        owner.searchInput.setClickable(!disabled);
    }
}
