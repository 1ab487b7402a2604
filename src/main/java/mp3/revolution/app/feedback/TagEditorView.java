/*
 * Popup panel for a song with a file path: it shows the file name and offers play, delete, and
 * editing of file name, title, artist and album. setSong must come before show, which resets the
 * panel to its button row and fills the edit fields from the song. Saving runs SaveTagsTask, which
 * writes the tags, moves the file and on success calls saveEdits to copy the fields into the song.
 * Deleting goes through a confirmation dialog whose buttons use CancelDeleteListener and
 * DeleteConfirmListener.
 */
package mp3.revolution.app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mp3.revolution.app.R;

public class TagEditorView extends PopupPanel implements View.OnClickListener {

	/**
	 * Package-visible so SaveTagsTask and DeleteConfirmListener can read it; null until setSong.
	 */
	Song song = null;
	private int songId = 0;
	
	/**
	 * editLayout and buttonsLayout are shown one at a time: the edit button swaps to the fields,
	 * and SaveTagsTask swaps back after a save.
	 */
	LinearLayout editLayout;
	LinearLayout buttonsLayout;
	/**
	 * The edit fields and saveButton are package-visible because SaveTagsTask reads and resets
	 * them.
	 */
	EditText filenameEdit;
	EditText titleEdit;
	EditText artistEdit;
	EditText albumEdit;
	Button saveButton;
	private Button deleteButton;
	private Button editTagsButton;
	private Button coverArtButton;
	private Button playButton;
	private TextView headerText;
	
	public TagEditorView(Activity activity, View anchorView) {
		super(activity, anchorView);
	}

	@Override
	protected void initialize() {
		LayoutInflater layoutInflater = (LayoutInflater)anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup tagEditorView = (ViewGroup)layoutInflater.inflate(R.layout.p_p, null);
		headerText = (TextView)tagEditorView.findViewById(R.id.txtMenuHeader);
		editLayout = (LinearLayout)tagEditorView.findViewById(R.id.llEdit);
		buttonsLayout = (LinearLayout)tagEditorView.findViewById(R.id.llButtons);
		filenameEdit = (EditText)tagEditorView.findViewById(R.id.etFilename);
		titleEdit = (EditText)tagEditorView.findViewById(R.id.etTitle);
		artistEdit = (EditText)tagEditorView.findViewById(R.id.etArtist);
		albumEdit = (EditText)tagEditorView.findViewById(R.id.etAlbum);
		// Keyboard Done on the album field saves the same way the save button does.
		albumEdit.setOnEditorActionListener(new AlbumDoneListener(this));
		saveButton = (Button)tagEditorView.findViewById(R.id.btnSave);
		deleteButton = (Button)tagEditorView.findViewById(R.id.btnDelete);
		editTagsButton = (Button)tagEditorView.findViewById(R.id.btnEditTags);
		coverArtButton = (Button)tagEditorView.findViewById(R.id.btnCoverArt);
		playButton = (Button)tagEditorView.findViewById(R.id.btnPlay);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		editTagsButton.setOnClickListener(this);
		coverArtButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		setContentView(tagEditorView);
	}
	
	/**
	 * Must be called before show, because prepareContent reads song without a null check. songId
	 * is the value the Play button sends as SONGID.
	 */
	public void setSong(Song _song, int currentSongOnClick) {
		song = _song;
		songId = currentSongOnClick;
	}

	@Override
	public void show() {
		super.show();
		prepareContent();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	private void prepareContent() {
		editLayout.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.VISIBLE);
		headerText.setText(song.getFileName());
		artistEdit.setText(song.getArtist());
		titleEdit.setText(song.getTitle());
		albumEdit.setText(song.getAlbum());
		filenameEdit.setText(song.getFileName());
	}
	
	final void saveEdits() {
		// Only empty fields are skipped; SaveTagsTask calls this after a successful write to bring
		// the song in line with the fields.
		if (filenameEdit.getText().length() > 0) song.setFileName(filenameEdit.getText().toString());
		if (titleEdit.getText().length() > 0) song.setTitle(titleEdit.getText().toString());
		if (artistEdit.getText().length() > 0) song.setArtist(artistEdit.getText().toString());
		if (albumEdit.getText().length() > 0) song.setAlbum(albumEdit.getText().toString());
	}
	
	final void saveTags() {
		// A new task is built for each save, since an AsyncTask instance can run only once; the
		// current song is its only parameter.
		SaveTagsTask saveTagsTask = new SaveTagsTask(this);
		saveTagsTask.execute(new Song[] { song });
	}
	
	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			saveTags();
		} else if (v == deleteButton) {
			// A new dialog is made for each delete tap and passed to both listeners so either can
			// dismiss it.
			MessageDialog dialog = new MessageDialog(v.getContext());
			dialog.setTitleText(activity.getString(R.string.delete_this_file));
			// The dialog shows the song's file path, the same value that DeleteConfirmListener
			// deletes.
			dialog.setMessageText(song.getFilePath());
			dialog.setNegativeButton(activity.getString(R.string.no), new CancelDeleteListener(this, dialog));
			dialog.setPositiveButton(activity.getString(R.string.yes), new DeleteConfirmListener(this, dialog));
			dialog.show();

		} else if (v == editTagsButton) {
			editLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
			// Edit mode hides the action buttons until SaveTagsTask shows them again.
			titleEdit.requestFocus();
		} else if (v == coverArtButton) {
			Toast.makeText(v.getContext(), "Coverart grabber will be activated, as soon as the app reaches 500.000 downloads.\n\nSo, tell all your friends!", Toast.LENGTH_LONG).show();
		} else if (v == playButton) {
			Intent playIntent = new Intent("mp3.revolution.app.player.action.NEW_SONG");
			// The player service gets the number given to setSong, not the song object, and the
			// panel closes after sending it.
			playIntent.putExtra("SONGID", songId);
			v.getContext().startService(playIntent);
			this.dismiss();
		}
	}
}
