/*
 * Reads external storage size in the background with StatFs and passes the free and total byte
 * counts to MediaUtils.formatFileSize.
 */
package mp3.revolution.app.search;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import mp3.revolution.app.feedback.MediaUtils;

class StorageInfoTask extends AsyncTask<Void,Void,Void> {
	
	final DownloadsFragment screen;
	
	StorageInfoTask(DownloadsFragment screen) {
		this.screen = screen;
	}
	
	protected Void doInBackground(Void... unused) {
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Each int is widened to long before multiplying; for example, 2,000,000 blocks of 4096
		// bytes give 8,192,000,000, beyond int range.
		long freeBytes = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
		long totalBytes = (long)stat.getBlockSize() * (long)stat.getBlockCount();

		MediaUtils.formatFileSize(freeBytes);
		MediaUtils.formatFileSize(totalBytes);
		
		return null;
	}
}
