package mp3.revolution.app.feedback;

import android.os.Handler;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import mp3.revolution.app.network.WebFetcher;

/**
 * Looks up cover art URLs for one song and posts an AlbumArtCallback to the given handler so the
 * row can be updated there.
 */
public class AlbumArtTask extends ResultThread
{
	/**
	 * Position this task was started for. The callback compares it with holder.position to detect
	 * a row that has since been rebound.
	 */
	int position;
	ListRowHolder holder;
	Song track = null;
	private Handler handler;
	
	public AlbumArtTask(int position, ListRowHolder holder, Song track, Handler handler)
	{
		this.position = position;	
		this.holder = holder;
		this.track = track;
		this.handler = handler;
	}
	
	@Override
	public Song getResult()
	{
		return track;
	}
	
	@Override
	public String getLabel()
	{
		return "AlbumArt";
	}
	
	/**
	 * Compiled once with DOTALL, so the pattern may match across line breaks in the fetched text.
	 */
	private static final Pattern pattern=Pattern.compile
	(Base64Util.decodeString("GVm14V1YyRXlUWGxWYTJScFVtMW9hRlZxVG05VE1WVjNWbFJHYTAxWVFsbFVWbHBoVlVaYVdHVklaRnBXVjJoVVYxWmFXbVZHVG5WYVIwWlRZbFUwTUZaRVFtdFRNVTVIVTI1V2FWSXdXazlaYTFweVRVWlplV1ZIT1dsTlJFWkpWa2MxVTFVeVNuSk9WMFpYVFVaYU0xcEdXbXRqTWtaRlZXMTRhVlpZUWxwV1Z6QXhWREpHVjFKWWJHdFRSVXBYVldwS05HUldjRWRXYWtKcVZsUnNTbFZYZUVkVmJWWjBaVVJPV0ZZemFISlZha3BMWXpKT1IxWnJPVk5TUlVVMQ==")
	,Pattern.DOTALL);
	
	/**
	 * One Matcher per task, reset before each use: tasks for other rows run at the same time.
	 */
	private final Matcher matcher=pattern.matcher("");
	
	// Use this task to download and update an album art work if need, and
	// if it is still used or not
	@Override
	public void run()
	{
		try
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			// Check if this task is running to avoid running duplicates
			long key = (long) this.track.getUrl().hashCode() + "albumart".hashCode();
			Boolean status = (Boolean) TaskRunner.getInstance().activeTasks.get(key);
			
			// Process url
			if(status == null || !status.equals(true))
			{
				// Marked before the fetch so another task with the same key is skipped until the
				// entry is removed below.
				TaskRunner.getInstance().activeTasks.put(key, true);
				
				this.track.markSourcesFailed();
				
				// We know that all sources need to be updated if non have a value,
				// So update all of them at once
				if (this.track.getPrimarySource().equals("error") && 
					this.track.getSecondarySource().equals("error") &&
					this.track.getTertiarySource().equals("error") &&
					this.track.getFallbackSource().equals("error"))
				{
									
					String content = new WebFetcher()
						.fetchText(
									Base64Util.decodeString("5VjFaV2IxVXdNVWhVYTFacFRURndUbFJVU2xOT2JGSklUVlZrVGxadVFrbFphMmhoWVdzeGNrNVVWbHBoYTNCTVdWWmtTMU5HV25WaVJURnBWbFJWZVZkWGVFNU9SMVpXWlVoR1VsZEdjRkpVVjNCSFl6RndSbHBIT1d0aVNFSkdWRlpTUTJGdFNsWlhia1phVjBkemVGbHRlSGRYVmxaMVVXMXNhVlp1UVhsVk1qQjRVakF4V0ZWcmFGQldNMEp3VkZSQ2QwNVdaSE5hUlRsT1VtdEtWbFZzWTNoWGJHUkdVMjVrV0ZKRmIzZFphMlJYVmxVeFNXSkdjR2hpV0UxNFZrUkdhMVl5Um5OalJWWllWa1UxVDFWclZuSk5SbVJYVld0S2JGWnVRbFpXYkdoclZESldjMkpFVWxWaVIxSlRXa1JCZUZaV1NuUmlSVFZUVWpKT00xWkdWazlaVjBaSVZHNVdWbUpyU25GVVZFWkdUbEU5UFE9PQ==")
						+ URLEncoder.encode(this.track.getArtist())
						+ "&track="
						+ URLEncoder.encode(this.track.getTitle()));
					
					matcher.reset(content);
					
					try
					{
						while(matcher.find())
						{
							// Group 1 is the size name and group 2 the URL. URLs containing that
							// file name are skipped, and unknown size names are ignored.
							if(matcher.groupCount() > 1 && !matcher.group(2).contains("74777070.png"))
							{
								if(matcher.group(1).equals("small"))
									this.track.setPrimarySource(matcher.group(2));
								else if(matcher.group(1).equals("medium"))
									this.track.setSecondarySource(matcher.group(2));
								else if(matcher.group(1).equals("large"))
									this.track.setTertiarySource(matcher.group(2));
								else if(matcher.group(1).equals("extralarge"))
									this.track.setFallbackSource(matcher.group(2));
							}
						}
					}
					catch(PatternSyntaxException e)
					{
						e.printStackTrace();
					}
				}
				
				// The callback runs on the handler's thread. The key is removed only after
				// posting, and only by the task that set it.
				handler.post(new AlbumArtCallback(this));
				TaskRunner.getInstance().activeTasks.remove(key);
			}
		}
		catch(PatternSyntaxException e)
		{
			e.printStackTrace();
		}
	}
}
