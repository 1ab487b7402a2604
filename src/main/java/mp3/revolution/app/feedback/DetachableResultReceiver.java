/*
 * Forwards results from the ResultReceiver to a replaceable callback, which can be set to null to
 * detach it; while no callback is attached, each result is logged as a warning and dropped.
 */
package mp3.revolution.app.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * A {@link ResultReceiver} that allows its {@link ResultCallback} to be
 * detached.
 */
public class DetachableResultReceiver extends ResultReceiver
{
	private ResultCallback callback;
	
	public DetachableResultReceiver(Handler handler)
	{
		super(handler);
	}
	
	public void setCallback(ResultCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		// The field is read for each result, so a swapped callback takes effect on the next
		// delivery.
		if (callback != null) {
			this.callback.onResult(resultCode, resultData);
		} else {
			Log.w("DetachableResultReceiver", "Dropping result on floor for code " + resultCode + ": " + resultData.toString());
		}
	}
}
