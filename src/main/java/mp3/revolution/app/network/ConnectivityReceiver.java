package mp3.revolution.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives CONNECTIVITY_ACTION (registered by NetworkMonitor.register), stores whether the active
 * network is connected and notifies NetworkMonitor's handlers.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Runs on the main thread, so state is written there.
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as not connected.
		if (info != null && info.isConnected())
			NetworkMonitor.state = ConnectionState.CONNECTED;
		else
			NetworkMonitor.state = ConnectionState.NOT_CONNECTED;
		
		// Called on every broadcast, even when the state did not change, so handlers can see the
		// same state twice.
		NetworkMonitor.notifyHandlers();
	}
}
