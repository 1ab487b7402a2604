/*
 * Runnable that shows a short toast with a fixed message decoded by Base64Util, using the context
 * of the view it was built with.
 */
package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.Toast;

class AlreadyAddedToast implements Runnable {
   final SongInfoView owner;
   final View view;
 	 AlreadyAddedToast(SongInfoView songInfoView, View v) {
 		 owner = songInfoView;
 		 view = v;
 	 }

 	 @Override
 	 public void run() {
  	   Toast.makeText(view.getContext(), Base64Util.decodeString("DVWtjNU0ySnRlSFpaVjFGbll6TlNhR051VW14YVFUMDk="), Toast.LENGTH_SHORT).show();
     }
}
