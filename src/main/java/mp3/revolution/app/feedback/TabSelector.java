/*
 * Posted by selectTabByTag to switch the controller's tab host to the tab with the given tag; any
 * exception is printed and ignored.
 */
package mp3.revolution.app.feedback;

class TabSelector implements Runnable
{
	final PlayerController controller;
	final String tag;
	
	TabSelector(PlayerController controller, String tag)
	{
		this.controller = controller;
		this.tag = tag;
	}
	
	@Override
	public void run()
	{
		// Select the appropriate tab
		try
		{
			controller.tabHost.setCurrentTabByTag(tag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
