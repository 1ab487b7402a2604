package mp3.revolution.app.feedback;

/**
 * Tab tags. MAIN is the player tab, where the player controls always show.
 */
public enum TabTag
{
	MAIN;
	
	@Override
	public String toString()
	{
		// The tag is LongConstants.two, the position where MainActivity opens the player tab.
		return String.valueOf(LongConstants.two);
	}
}
