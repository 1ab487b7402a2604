/*
 * Tracks connectivity in static fields shared by the whole process. register stores a context and
 * attaches one ConnectivityReceiver for connectivity broadcasts, and unregister detaches it. state
 * is package-visible, so code in this package can update what getState reports.
 */
package mp3.revolution.app.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Set;

public class NetworkMonitor {
	
	private static HashMap handlers = new HashMap();
	private static ConnectivityReceiver receiver = new ConnectivityReceiver();
	private static Context context;
	static ConnectionState state = ConnectionState.UNKNOWN;
	static boolean registered = false;
	
	public static synchronized void unregister() {
		// Without a prior register this does nothing, so calling it twice is harmless.
		if (registered) {
			context.unregisterReceiver(receiver);
			context = null;
			registered = false;
		}
	}
	
	public static synchronized void register(Context cx) {
		if (false == registered) {
			context = cx;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			cx.registerReceiver(receiver, filter);
			registered = true;
		}
		
		// This runs on every call, even when the receiver is already registered.
		notifyHandlers();
	}
	
	public static ConnectionState getState() {
		return state;
	}
	
	static void notifyHandlers() {
		// Each handler receives a Message whose what is the Integer stored for it in the map.
		for (Handler handler: (Set<Handler>) handlers.keySet())
			handler.sendMessage(Message.obtain(handler, ((Integer) handlers.get(handler)).intValue()));
	}
}
