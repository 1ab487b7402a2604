/*
 * Negative-button handler for the delete confirmation: it only closes the dialog it was given,
 * leaving the file and the editor untouched.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
     final TagEditorView owner;
  	 final MessageDialog dialog;
  	 
  	CancelDeleteListener(TagEditorView editor, MessageDialog msgDialog) {
  		owner = editor;
  		dialog = msgDialog;
  	}
     @Override
     public void onClick(View v) {
         dialog.dismiss();
   	}
 }
