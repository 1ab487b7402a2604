/*
 * Popup panel that shows a song's title, artist, art and target path, lets the user edit title and
 * artist, and offers share, preview and download actions. setSong must come before show, which
 * calls prepareContent to fill the views. Tapping the info area switches to the edit layout, and
 * saveEdits writes valid edits back to the song. A download first checks for an active download
 * with the same URL, then the file name length, then whether the file exists, which asks for
 * confirmation through confirmDialog.
 */
package mp3.revolution.app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;

import mp3.revolution.app.images.ArtLoader;
import mp3.revolution.app.download.DownloadService;
import mp3.revolution.app.R;

public class SongInfoView extends PopupPanel implements View.OnClickListener, View.OnFocusChangeListener  {

	/**
	 * Package-visible so the toast and listener classes can read it through the owner.
	 */
	Song song;
	private TextView titleText;
	private TextView artistText;
	private TextView pathText;
	private EditText titleEdit;
	private EditText artistEdit;
	private Button saveButton;
	private Button shareButton;
	private Button previewButton;
    private Button downloadButton;
	private ImageView albumArt;
	private LinearLayout infoLayout;
	private LinearLayout editLayout;
    /**
     * Created once in the constructor and reused for every existing-file prompt; the download
     * listeners dismiss it through the owner.
     */
    MessageDialog confirmDialog = null;

	public SongInfoView(Activity activity, View anchorView) {
		super(activity, anchorView);
        confirmDialog = new MessageDialog(activity);
	}

	@Override
	protected void initialize() {
		LayoutInflater layoutInflater = (LayoutInflater)anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup songInfoView = (ViewGroup)layoutInflater.inflate(R.layout.p_s, null);
		infoLayout = (LinearLayout)songInfoView.findViewById(R.id.infoLayout);
		editLayout = (LinearLayout)songInfoView.findViewById(R.id.editLayout);
		pathText = (TextView)songInfoView.findViewById(R.id.txtFinalPath);
		titleText = (TextView)songInfoView.findViewById(R.id.txtSongHolder);
		artistText = (TextView)songInfoView.findViewById(R.id.txtArtistHolder);
		titleEdit = (EditText)songInfoView.findViewById(R.id.edEditSong);
		artistEdit = (EditText)songInfoView.findViewById(R.id.edEditArtist);
		// Both edit fields share this view's focus handler, which rejects empty or '/'-containing
		// input when a field loses focus.
		titleEdit.setOnFocusChangeListener(this);
		artistEdit.setOnFocusChangeListener(this);
		// Only the artist field saves on keyboard Done; the title field relies on the save button
		// or on that action.
		artistEdit.setOnEditorActionListener(new ArtistDoneListener(this));
		albumArt = (ImageView)songInfoView.findViewById(R.id.iVAlbumArtHolder);
		saveButton = (Button)songInfoView.findViewById(R.id.btnSave);
		shareButton = (Button)songInfoView.findViewById(R.id.btnShare);
		previewButton = (Button)songInfoView.findViewById(R.id.btnPreview);
        downloadButton = (Button)songInfoView.findViewById(R.id.btnDownload);
		infoLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		setContentView(songInfoView);
	}
	
	/**
	 * Must be called before show, because prepareContent reads song without a null check.
	 */
	public void setSong(Song _song) {
		song = _song;
	}

	@Override
	public void show() {
		super.show();
		// prepareContent runs on every show, so the views reflect the song most recently set.
		prepareContent();
	}
	
	private void prepareContent() {
		// Each show starts in the info layout with art hidden; art becomes visible only when the
		// song has no failed source and a preferred source exists.
		infoLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		albumArt.setVisibility(View.GONE);
		
		if (!song.hasFailedSource()) {
			String preferredSource = song.getPreferredSource(false);
			if (preferredSource != null) {
	            ArtLoader.getInstance().displayImage(preferredSource, albumArt);
				albumArt.setVisibility(View.VISIBLE);
			}
		}
		titleText.setText(song.getTitle());
		artistText.setText(song.getArtist());
		titleEdit.setText(song.getTitle());
		artistEdit.setText(song.getArtist());
	    // Opening the panel marks the song as viewed, and the refresh below lets listeners see
	    // that.
	    song.setViewed(true);
	    pathText.setText(song.getFilePath(artistEdit.getContext()));
		notifyUiRefresh();
	}
	
	/**
	 * An empty field, or one with '/', leaves that value unchanged. Failed sources are cleared, and
	 * the path is shown again after the fields change.
	 */
	final void saveEdits() {
		if (titleEdit.getText().length() > 0 && !titleEdit.getText().toString().contains("/")) {
			titleText.setText(titleEdit.getText().toString());
			song.setTitle(titleEdit.getText().toString());
		}
		if (artistEdit.getText().length() > 0 && !artistEdit.getText().toString().contains("/")) {
			artistText.setText(artistEdit.getText().toString());
			song.setArtist(artistEdit.getText().toString());
		}
        song.clearFailedSources();

		infoLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		pathText.setText(song.getFilePath(artistEdit.getContext()));
		notifyUiRefresh();
	}
	
	private void notifyUiRefresh() {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "REFRESHUI");
        // prepareContent, saveEdits and download, the three places that change the song, each end
        // with this REFRESHUI notice.
        ListenerRegistry.notifyListeners(2, bundle);
	}
	
	/**
	 * The service receives the whole Song as MediaInfo. The toast is posted to the view so it
	 * shows after the click returns. The song is then marked as sent to download.
	 */
	final void download(View v) {
        Intent download = new Intent("mp3.revolution.app.download.action.ADD");
        download.putExtra("MediaInfo", song);
        v.getContext().startService(download);
        v.post(new AlreadyAddedToast(this, v));
        song.setDownloadRequested(true);
        notifyUiRefresh();
	}
	
	@Override
	public void onClick(View v) {
		// The info area switches to the edit layout; edits reach the song only through saveEdits.
		if (v == infoLayout) {
			infoLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			
		} else if (v == saveButton) {
			saveEdits();
			
		} else if (v == shareButton) {
			// The title and artist are placed between fixed decoded pieces and sent through a
			// chooser with a MIME type decoded by Base64Util.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType(Base64Util.decodeString("FVjJ0V2ExWXdOVWhWYTFKUVYwZFNjRlZxUW1Ga01XeDBXWHBzVVZWVU1Eaz0="));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, Base64Util.decodeString("7Vm0xNFlXRnRWa2RYYms1cFRUSm9jRlZ0ZUV0Vk1XeDBUVlpPV2xac2JETldiVFZoWVRBeFZrNVdaRmhYU0VKWVdWWmFZVmRIVmtaalJtUlhaV3RGZUZZeFdtRldiVkY0Vkc1R1UySkhhSEJWYWtwdlpVWlplV05GWkZaTlZtdzBWVzE0YzJGc1NYcFJia0pYWWxob2VsUnNXbXRYUjA1R1pFVTVVMVpGV2xwV2JHUXdZakpHVjFSclpHcFRSVXBoVm0xNFlWZEdXa1ZTYTFwc1ZqRktTbFV5TVVkVWJVVjRZak5vVjJKVVFYaGFSRXBHWlVaS1dWcEdVbWxpUlhCb1YxWmtlazFXWkVkalJXUllZbTFTVkZWdGRHRldiRkpXVlZoa1VWVlVNRGs9") 
					+ song.getTitle() + Base64Util.decodeString("7Vm14U1IyRXlUWGhTV0d4VFlrZG9XRmxyV2t0Vk1WcHhVMjV3VUZWVU1Eaz0=") 
					+ song.getArtist() + Base64Util.decodeString("6Vm10V2EyTXhSWGhUYTJoVFlUSm9XRmxzYUVOaU1YQlhWbXQwVG1KSVFraFpWVnBMV1ZVeGNsZHJjRmRXTTBKRVdWZDRTMU5GT1ZWVGJGWlVVMFZLVlZkclVrdFVNVTVYVld4c1YySlhhRmhhVjNoaFRVWmtXRTVZVGxKaVZWcERWVVpSZDFCUlBUMD0="));
			v.getContext().startActivity(Intent.createChooser(sharingIntent, Base64Util.decodeString("4VmxSS2IyRkhUblJXVjJSclYwVTFkMWx0TVdwUVVUMDk=")));
		} else if (v == previewButton) {
			// Preview shows the player controls and sends the whole song to the player service
			// with the URL action; download state is left unchanged.
			PlayerController.getInstance().showControls();
	        Intent playIntent = new Intent("mp3.revolution.app.player.action.URL");
	        playIntent.putExtra("MediaInfo", song);
	        v.getContext().startService(playIntent);
			Toast.makeText(v.getContext(), "Preview doesn't work on every phone (This is a test)", Toast.LENGTH_LONG).show();
		} else if (v == downloadButton) {
            // A download counts as active when any entry in DownloadService.activeDownloads has the same URL.
            // In that case only a toast is shown and nothing is queued.
            Iterator<Song> iterator = DownloadService.activeDownloads.iterator();
            boolean currentlyActive = false;
            while (iterator.hasNext()) {
                Song songToCheck = iterator.next();
                // getUrl is called on every queued entry, so each entry needs a non-null URL for
                // equals to work.
                if (songToCheck.getUrl().equals(song.getUrl())) {
                    currentlyActive = true;
                    break;
                }
            }

            if (currentlyActive) {
                // The toast is posted and the method returns before the length and file checks.
                v.post(new AlreadyDownloadedToast(this, v));
                return;
            }
        	// File names of 128 or more characters are refused with SizeLimitToast; e.g. a
        	// 127-character name passes and a 128-character one does not.
        	if (song.getFileName().length() < 128) {
        		File songFile = new File(song.getFilePath(v.getContext()));
                // With no file at the target path the download starts at once and the panel
                // closes; otherwise ConfirmDownloadListener does the same two steps after the user
                // agrees.
                if (!songFile.exists()) {
                	download(v);
        			this.dismiss();
                } else {
                    confirmDialog.setTitleText(Base64Util.decodeString("GVm14amQyVkhUWGxVV0docVVteEtVMWxzWkc5alJsVjNWbTVrYWsxWFVsaFhhMXBQVkRGYVdHVkZiRmRpV0VKVVdWVmFhMUpyTlVsYVJuQk9UV3N3TVZaVldrWlBWa0pTVUZRd1BRPT0="));
                    confirmDialog.setMessageText(Base64Util.decodeString("4Vm1wSk5VMVhTa2hWVjJSc1ZucHJlRk5WWkRSalIwVjVWbGRrYTFKNmFHNVphazVoWWtkT2RWcEliR2hYUmtwelUxVm9VMkl4Y0ZSUmJYaHNVako0TmxwRlpITmtWbkExVVdwS1lWZEZjRFpaVm1NMVpGVnNTRTlYTVVwVFJrcDJWMnhPUTJKWFJsaGxSM2hGVlZjNE9RPT0=")
                            + song.getFilePath(v.getContext()) + "?");
                    confirmDialog.setNegativeButton(Base64Util.decodeString("7Vm0weE1HRnRVWGRPVldSU1lrVndVbFpyVWtKUFVUMDk="), new CancelDownloadListener(this));
                    confirmDialog.setPositiveButton(Base64Util.decodeString("6Vm0xd1IyRXhXWGxXYlRWUlZrUkJPUT09"), new ConfirmDownloadListener(this));
                    confirmDialog.show();
                }
        	} else {
        		v.post(new SizeLimitToast(this, v));
        	}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On losing focus, an empty or '/'-containing value is restored from the song, a toast is
		// shown and focus is pulled back to that field; valid text stays in the field and reaches
		// the song only through saveEdits.
		if (!hasFocus) {
 			if (v == titleEdit) {
				if (titleEdit.getText().toString().equals("") || titleEdit.getText().toString().contains("/")) {
					titleEdit.setText(song.getTitle());
					Toast.makeText(titleEdit.getContext(), Base64Util.decodeString("4Vld0ak5XUlZiM3BWVjJSaFVucG9ibGR0TVVka1ZtdDZZVEprYTFJeWFIZFpiVEZyWld0c1VsQlVNRDA9"), Toast.LENGTH_LONG).show();
					artistEdit.clearFocus();
					titleEdit.requestFocusFromTouch();
				}
			} else if (v == artistEdit) {
				if (artistEdit.getText().toString().equals("") || artistEdit.getText().toString().contains("/")) {
					artistEdit.setText(song.getArtist());
					Toast.makeText(artistEdit.getContext(), Base64Util.decodeString("4Vld0ak5XUlZiM3BWVjJSaFVucG9ibGR0TVVka1ZtdDZZVEprYTFJeWFIZFpiVEZyWld0c1VsQlVNRDA9"), Toast.LENGTH_LONG).show();
					titleEdit.clearFocus();
					artistEdit.requestFocusFromTouch();
				}
			}
		} else if(v == titleEdit) {
			artistEdit.clearFocus();
		} else if(v == artistEdit) {
			titleEdit.clearFocus();
		}
	}
	
}
