/*
 * Posted after an album art lookup: unless the track reports a failed source, it loads the
 * preferred image into the row, but only while that row still shows the task's position.
 */
package mp3.revolution.app.feedback;

import mp3.revolution.app.images.ArtLoader;

class AlbumArtCallback implements Runnable
{
	final AlbumArtTask task;
	AlbumArtCallback(AlbumArtTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run() { 
		if(! task.track.hasFailedSource() && task.holder.position == this.task.position)
		{
			ArtLoader.getInstance().displayImage(
	    			task.track.getPreferredSource(true),
	    			task.holder.art);
		}
	}
}
