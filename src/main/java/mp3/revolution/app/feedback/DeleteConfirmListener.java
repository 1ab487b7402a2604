/*
 * Positive-button handler for the delete confirmation: it removes the song's file, removes the
 * folder too if that is left empty, and on success drops the media store entry and asks list
 * listeners to refresh.
 */
package mp3.revolution.app.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import mp3.revolution.app.R;

class DeleteConfirmListener implements View.OnClickListener {
     final TagEditorView owner;
  	 final MessageDialog dialog;
  	 
  	DeleteConfirmListener(TagEditorView editor, MessageDialog msgDialog) {
  		owner = editor;
  		dialog = msgDialog;
  	}
     @Override
     public void onClick(View v) {
    	 File file = new File(owner.song.getFilePath());
          try {
  			file.delete();
  			// listFiles returns null when the parent is not a readable directory, so the emptiness
  			// check needs this guard.
  			if (file.getParentFile().listFiles() != null) {
  		         if(file.getParentFile().listFiles().length <= 0) {
  		        	 file.getParentFile().delete();
  		         }
  			}
          } catch(Exception ex) {
              ex.printStackTrace();
          }
          // Success is judged by whether the file still exists afterwards, not by the return value
          // of delete.
          if (file.exists()) {
              Toast.makeText(v.getContext(), owner.activity.getString(R.string.error_not_deleted), Toast.LENGTH_SHORT).show();
          } else {
         	 v.getContext().getContentResolver().delete(owner.song.getContentUri(), null, null);
              Bundle bundle = new Bundle();
              bundle.putString("ACTION", "REFRESHLIST");
              ListenerRegistry.notifyListeners(4, bundle);

              Toast.makeText(v.getContext(), owner.activity.getString(R.string.file_successfully_deleted), Toast.LENGTH_SHORT).show();
              owner.dismiss();
          }
          // The dialog closes in both outcomes, but the editor panel closes only on success.
          dialog.dismiss();
   	}
 }
