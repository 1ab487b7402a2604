/*
 * Close handler for a tab view: a click asks the singleton controller to close its tab id with
 * removal triggered.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class TabCloseListener implements View.OnClickListener
{
	final PlayerController controller;
	final Long tabId;
	
	TabCloseListener(PlayerController controller, Long tabId)
	{
		this.controller = controller;
		this.tabId = tabId;
	}
	
	@Override
	public void onClick(View v)
	{
		PlayerController.getInstance().closeTab(this.tabId, true);
	}
}
