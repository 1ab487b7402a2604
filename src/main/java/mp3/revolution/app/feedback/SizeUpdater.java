package mp3.revolution.app.feedback;

/**
 * Applies a fetched size to a row. A positive size updates size and bitrate, a negative size shows
 * "no size", and zero changes nothing.
 */
class SizeUpdater implements Runnable
{
	final SongRowBinder binder;
	final long size;
	SizeUpdater(SongRowBinder binder, long size)
	{
		this.binder = binder;
		this.size = size;
	}
	@Override
	public void run() {
		if(this.size > 0)
		{
			this.binder.song.setSizeBytes((int)this.size);
			this.binder.song.setBitrate(MediaUtils.estimateBitrate(this.binder.song.getSizeBytes(), this.binder.song.getDurationMs()));
			// The song is updated even when the row was rebound, but the text is set only for the
			// matching position.
			if(this.binder.holder.position == this.binder.position)
				this.binder.holder.sizeText.setText(MediaUtils.formatFileSize(this.size) + " (" + this.binder.song.getBitrate() + "kbps)");
		}
		else if(this.size < 0 && this.binder.holder.position == this.binder.position)
		{
			this.binder.holder.sizeText.setText("no size");
		}
	}
}
