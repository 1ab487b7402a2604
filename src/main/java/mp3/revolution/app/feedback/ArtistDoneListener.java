/*
 * Applies the title and artist fields to the owning SongInfoView's song when the artist field's
 * keyboard reports the Done action.
 */
package mp3.revolution.app.feedback;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ArtistDoneListener implements TextView.OnEditorActionListener {
   final SongInfoView owner;
 	 ArtistDoneListener(SongInfoView songInfoView) {
 		 owner = songInfoView;
 	 }

   @Override
   public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
   	if (keyCode == EditorInfo.IME_ACTION_DONE) {
   			owner.saveEdits();
   	    }
         // False leaves the action unconsumed, so the TextView's own handling still runs.
         return false;
   	}
}
