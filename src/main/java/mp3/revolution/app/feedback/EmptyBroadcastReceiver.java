/*
 * Receives broadcasts and ignores every one; onReceive does nothing with the context or intent.
 */
package mp3.revolution.app.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
	}
}
