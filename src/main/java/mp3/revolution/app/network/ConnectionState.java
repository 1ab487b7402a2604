/*
 * Connection states; NetworkMonitor starts in UNKNOWN, and ArtLoader downloads only in CONNECTED.
 */
package mp3.revolution.app.network;

public enum ConnectionState {
	UNKNOWN,
	CONNECTED,
	NOT_CONNECTED
}
