package mp3.revolution.app.feedback;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a song's URL for its length with an HTTP HEAD request and posts a SizeUpdater with the
 * result to the given handler, so the row can be updated there. The size is -1 when no length can
 * be had.
 */
public class FileSizeTask extends ResultThread
{
	/**
	 * Position this task was started for. SizeUpdater compares it with holder.position to detect a
	 * row that has since been rebound.
	 */
	int position;
	ListRowHolder holder;
	Song song;
	private Handler handler;
	
	public FileSizeTask(int position, ListRowHolder holder, Song song, Handler handler)
	{
		this.position = position;
		this.holder = holder;
		this.song = song;
		this.handler = handler;
	}
	
	@Override
	public Song getResult()
	{
		return song;
	}
	
	@Override
	public String getLabel()
	{
		return "FileSize";
	}
	
	@Override
	public void run()
	{
		// Background priority, so size lookups do not compete with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// Check if this task is running to avoid running duplicates
		long key = (long) this.song.getUrl().hashCode() + getLabel().hashCode();
		Boolean status = (Boolean) TaskRunner.getInstance().activeTasks.get(key);
		
		// Null means the key was never set or has been removed.
		if(status == null || !status.equals(true))
		{
			TaskRunner.getInstance().activeTasks.put(key, true);
			
			// Content-Length of the answer; -1 when the server gives none, answers with an error
			// or cannot be reached.
			long size = -1;
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) new URL(this.song.getUrl()).openConnection();
				connection.setRequestMethod("HEAD");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if(connection.getResponseCode() < 400)
					size = connection.getContentLength();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(connection != null)
					connection.disconnect();
			}
			
			// The key is removed only after posting, and only by the task that set it.
			handler.post(new SizeUpdater(this, size));
			TaskRunner.getInstance().activeTasks.remove(key);
		}
	}
}
