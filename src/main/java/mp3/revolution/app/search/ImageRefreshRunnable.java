/*
 * Runs on AboutFragment's handler for each received result and tests the result's ACTION string.
 */
package mp3.revolution.app.search;

import android.os.Bundle;

class ImageRefreshRunnable implements Runnable {
	
	final Bundle args;
	final AboutFragment fragment;
	
	ImageRefreshRunnable(AboutFragment fragment, Bundle resultData) {
		this.fragment = fragment;
		this.args = resultData;
	}

	@Override
	public void run() {
		// args must carry an ACTION string; a missing key makes this throw a NullPointerException.
		if(args.getString("ACTION").equals("REFRESHIMAGE")){
			
		}
	}
	
}
