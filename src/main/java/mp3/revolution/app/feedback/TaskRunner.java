/*
 * Submits tasks to a cached thread pool unless the task's key is already marked active. The key
 * adds the hash codes of the song's URL and the task's label as longs, and AlbumArtTask uses the
 * same formula to mark and clear its own entry. init must be called before getInstance returns
 * anything but null.
 */
package mp3.revolution.app.feedback;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Queues up our runnable tasks
public class TaskRunner
{
    // singleton class
    private static TaskRunner instance;
    
    public Map activeTasks = Collections.synchronizedMap(new WeakHashMap());
    
    final ExecutorService executor;
    
    private TaskRunner()
    {
    	executor = Executors.newCachedThreadPool();
    } 
    
    public static void init()
    {
    	if(instance == null)
    		instance = new TaskRunner();
    }
    
    public static TaskRunner getInstance()
    {
        return TaskRunner.instance;
    }
    
    public void execute(ResultThread task)
    {
    	try
    	{
    		// Example: a URL hash of 10 and a label hash of 5 give key 15; the cast makes the sum
    		// long, so it cannot overflow int.
    		long key = (long) task.getResult().getUrl().hashCode() + task.getLabel().hashCode();
    		Boolean status = (Boolean) TaskRunner.getInstance().activeTasks.get(key);
    		if (status == null || !status.equals(true))
    		{
    			executor.submit(task);
    		}
    	}
    	catch (Exception ex)
    	{
    		// Any exception, including one from a null song or URL, is printed and the task is not
    		// submitted.
    		ex.printStackTrace();
    	}
    }
}
