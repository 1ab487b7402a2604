package mp3.revolution.app.feedback;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Keeps track of finished and pending downloads
 */
public class DownloadTracker
{
	/**
	 * Raw list that is cast to a list of Song when read, so anything else stored here fails that
	 * cast.
	 */
	public static ArrayList songs = new ArrayList();
	
	/**
	 * Marks a download as finished
	 * 
	 */
	public static void markDownloadFinished(String url)
	{
		// Marks only the first song with this URL, then notifies listener group 2. If no URL
		// matches, nothing is sent.
		for(Song song: (ArrayList<Song>)DownloadTracker.songs)
		{
			if(!song.getUrl().equals(url))
				continue;
			
			song.setDownloaded(true);
			Bundle bundle = new Bundle();
			bundle.putString("ACTION", "DOWNLOAD_FINISHED");
			ListenerRegistry.notifyListeners(2, bundle);
			break;
		}
	}
	
}
