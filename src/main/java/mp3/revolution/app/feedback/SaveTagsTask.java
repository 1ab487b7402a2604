/*
 * Writes edited title, artist and album tags into a song's audio file off the UI thread, then
 * moves the file to a name and folder built from those values. onPreExecute disables the owner's
 * save button and shows an ongoing event. doInBackground runs writeTags, which reads the owner's
 * edit fields and song. onPostExecute hands the result to onWriteResult, which updates the song
 * and the UI and re-enables the button.
 */
package mp3.revolution.app.feedback;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import mp3.revolution.app.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

class SaveTagsTask extends AsyncTask {
    final TagEditorView owner;

	/**
	 * Returns false if the file at params[0].getFilePath() is missing or any step throws.
	 */
	protected Boolean writeTags(Song... params) {
        boolean success = false;
		try {
			File src = new File(params[0].getFilePath());
			if (src.exists()) {
				AudioFile af = AudioFileIO.read(src);
				// A file without a tag gets a new one of the format's default kind.
				Tag tag = af.getTagOrCreateAndSetDefault();
				String fileFormat = MediaUtils.getFileExtension(src);
                String artist = owner.song.getArtist();
                String title = owner.song.getTitle();
                String album = owner.song.getAlbum();
                // Each field falls back to the song's current value when it is empty or contains
                // '/', since these values also form the file name and folder.
                if (owner.titleEdit.getText().length() > 0 && !owner.titleEdit.getText().toString().contains("/")) {
                    title = owner.titleEdit.getText().toString();
                }
                if (owner.artistEdit.getText().length() > 0 && !owner.artistEdit.getText().toString().contains("/")) {
                    artist = owner.artistEdit.getText().toString();
                }
                if (owner.albumEdit.getText().length() > 0 && !owner.albumEdit.getText().toString().contains("/")) {
                    album = owner.albumEdit.getText().toString();
                }
				tag.setField(FieldKey.TITLE, title);
				tag.setField(FieldKey.ARTIST, artist);
				tag.setField(FieldKey.ALBUM, album);
				AudioFileIO.write(af);
				String filename = owner.filenameEdit.getText().toString();
				// An empty name, one with '/', or one equal to the current file name is replaced
				// by a name built from title and artist; so editing only the tags renames the file
				// to match them.
				if (filename.length() <= 0 || filename.contains("/") || (owner.song.getFileName().equals(filename))) {
					filename = MediaUtils.buildTrackFileName(title, artist, fileFormat);
				} else {
					// A typed name without the extension gets it appended, e.g. "mix" with format
					// mp3 becomes "mix.mp3".
					if (!filename.endsWith("." + fileFormat)) filename += "." + fileFormat;
				}
				// The destination folder is derived from the artist, which may be the edited one.
				File dest = new File(MediaUtils.getMusicFilePath(owner.activity, artist) + "/" + filename);
				// A file already at dest stays: moving it onto itself would rename it away.
				if (!dest.equals(src)) MediaUtils.moveFile(src, dest);
				// If the source still exists after the move it is removed, and its folder is
				// removed once it is empty.
				if (src.exists() && !dest.equals(src)) src.delete();
                    if (src.getParentFile().listFiles() != null) {
                         if(src.getParentFile().listFiles().length <= 0) {
                             src.getParentFile().delete();
                         }
                    }
	     		// The old media store entry is deleted and the new path is handed to
	     		// MediaScanHelper.
	     		owner.activity.getContentResolver().delete(owner.song.getContentUri(), null, null);
				new MediaScanHelper(owner.activity, dest);  
		        success = true;
			} else {
				// When the source file is missing, the music folder for a null artist is handed to
				// MediaScanHelper and the result stays false.
				new MediaScanHelper(owner.activity, new File(MediaUtils.getMusicFilePath(owner.activity, null)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return success;
    }
    protected void onWriteResult(Boolean saved) {
        if(saved) {
        	// On success the song takes the non-empty field values, so it matches what was
        	// written.
        	owner.saveEdits();
            Toast.makeText(owner.activity, Base64Util.decodeString("FVmxjd2VHTXlUWGhqUmxKU1ltNUNjbFpxUVRGalZtUnpZVVU1YkdKSVFqRldiVFZQWVZaT1NHUkhOV0ZTYldoRVdWUkdjMWRXVm5SbFIwWlNaV3hGTlE9PQ=="), Toast.LENGTH_LONG).show();
            owner.dismiss();
        } else {
        	// On failure the fields are reset to the song's stored values.
        	owner.titleEdit.setText(owner.song.getTitle());
        	owner.artistEdit.setText(owner.song.getArtist());
        	owner.albumEdit.setText(owner.song.getAlbum());
            Toast.makeText(owner.activity, Base64Util.decodeString("5VmxkNGIxTXlWbGhUV0hCVVZqSlNjbFJYTVc5a01XeHlXa1phWVUxc1NscFZWekV3VjJ4a1IxTnVaRnBpVkVaeFYycEdUMVpzVmxsalJYQlVVbXR3ZGxZeWNFOVViVTEzWWtWc1ZHSllhSEZVVjNoYVpERndSbHBJVG10V2JrRXhWR3RSZDFCUlBUMD0="), Toast.LENGTH_LONG).show();
        }
        // Runs in both outcomes: it re-enables the button disabled in onPreExecute, returns to the
        // button row and removes the ongoing event.
        owner.saveButton.setEnabled(true);
        owner.saveButton.setClickable(true);
    	owner.editLayout.setVisibility(View.GONE);
    	owner.buttonsLayout.setVisibility(View.VISIBLE);
		PlayerController.getInstance().removeOngoingEvent(R.string.task_write_id3);
    }

    SaveTagsTask(TagEditorView editor) {
        super();
		owner = editor;
	}

    @Override
    protected Object doInBackground(Object obj[])
    {
        return writeTags((Song[])obj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onWriteResult((Boolean)obj);
    }

    @Override
    protected void onPreExecute()
    {
		PlayerController.getInstance().showEvent(R.string.task_write_id3);
        owner.saveButton.setEnabled(false);
        owner.saveButton.setClickable(false);
    }
}
