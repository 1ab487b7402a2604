/*
 * Asks the media scanner to index one file, then posts a REFRESHLIST action to listener group 4.
 * Creating the object starts all of it: the constructor connects, the connected callback scans the
 * file, and the completion callback notifies and then disconnects.
 */
package mp3.revolution.app.feedback;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient
{
	private MediaScannerConnection connection;
	private File file;
	private Context context;
	
	public MediaScanHelper(Context context, File file)
	{
		this.context = context;
		this.file = file;
		this.connection = new MediaScannerConnection(this.context, this);
		this.connection.connect();
	}
	
	@Override
	public void onMediaScannerConnected()
	{
		// A null MIME type lets the scanner infer the type from the file.
		this.connection.scanFile(this.file.getAbsolutePath(), null);
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri)
	{	
		// Request a refresh of the song list if it has been
		// set as listener before
		Bundle bundle = new Bundle();
		bundle.putString("ACTION", "REFRESHLIST");
		ListenerRegistry.notifyListeners(4, bundle);
			
		// Disconnecting after the notify releases the connection once this single scan is done.
		this.connection.disconnect();
	}
}
