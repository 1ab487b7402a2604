/*
 * Applies a fetched file size: a positive size sets the bytes and an estimated bitrate, updating
 * the row if it still shows the task's position; negative shows "no size"; zero does nothing.
 */
package mp3.revolution.app.feedback;

class SizeUpdater implements Runnable
{
	final FileSizeTask task;
	final long size;
	SizeUpdater(FileSizeTask task, long size)
	{
		this.task = task;
		this.size = size;
	}
	@Override
	public void run() {
		if(this.size > 0)
		{
			// The long is cast to int, so sizes above 2^31 - 1 bytes wrap.
			this.task.song.setSizeBytes((int)this.size);
			this.task.song.setBitrate(MediaUtils.estimateBitrate(this.task.song.getSizeBytes(), this.task.song.getDurationMs()));
			if(this.task.holder.position == this.task.position)
				this.task.holder.sizeText.setText(MediaUtils.formatFileSize(this.size) + " (" + this.task.song.getBitrate() + "kbps)");
		}
		else if(this.size < 0 && this.task.holder.position == this.task.position)
		{
			this.task.holder.sizeText.setText("no size");
		}
	}
}
