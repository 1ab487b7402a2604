package mp3.revolution.app.feedback;

/**
 * Background task run by TaskRunner, which keys each task on its result's URL and its label.
 */
public abstract class ResultThread extends Thread
{
	/**
	 * FileSizeTask returns its song; getLabel separates task kinds that share a URL.
	 */
	public abstract Song getResult();
	
	public abstract String getLabel();
}
