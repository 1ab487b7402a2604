/*
 * Runs with each result and, when ACTION is REFRESHUI, scrolls the list to just below its header.
 * It then replaces DownloadsFragment's static items with DownloadService.activeDownloads and
 * notifies the static adapter.
 */
package mp3.revolution.app.search;

import android.os.Bundle;

import mp3.revolution.app.download.DownloadService;

class ListRefreshRunnable implements Runnable {
	
	final Bundle args;
	final DownloadsFragment screen;
	
	ListRefreshRunnable(DownloadsFragment screen, Bundle resultData) {
		this.screen = screen;
		this.args = resultData;
	}

	@Override
	public void run() {
		if(args.getString("ACTION").equals("REFRESHUI")){
			try{
				screen.listView.setSelectionAfterHeaderView();
				DownloadsFragment.items.clear();
				DownloadsFragment.items.addAll(DownloadService.activeDownloads);
				DownloadsFragment.adapter.notifyDataSetChanged();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
}
