/*
 * Starts a tag save on the owning TagEditorView when the album field's keyboard reports the Done
 * action.
 */
package mp3.revolution.app.feedback;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AlbumDoneListener implements TextView.OnEditorActionListener {
   final TagEditorView owner;
 	 AlbumDoneListener(TagEditorView editor) {
 		 owner = editor;
 	 }

   @Override
   public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
   	if (keyCode == EditorInfo.IME_ACTION_DONE) {
   			owner.saveTags();
   	    }
         // False leaves the action unconsumed, so the TextView's own handling still runs.
         return false;
   	}
}
