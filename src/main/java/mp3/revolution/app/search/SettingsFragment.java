/*
 * Builds the settings screen once, fills its checkboxes, folder fields and search limit seek bar
 * from AppSettings, and attaches the listeners that write changes back. Both folder fields show
 * and save the same downloadFolderLabel setting. onFocusChange records which folder field is
 * active in two package-visible flags. When a folder field loses focus, its text is checked and
 * then either saved or rejected. Search limit changes go through SearchLimitListener, which stores
 * the seek bar progress plus 30.
 */
package mp3.revolution.app.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;

public class SettingsFragment extends Fragment implements View.OnFocusChangeListener {
  private View rootView=null;

  private TextView playerFolderLabel;
  EditText playerFolderInput;
  private TextView downloadFolderLabel;
  EditText downloadFolderInput;

  /**
   * Tells which folder field last gained focus; both are false when focus went to some other view.
   * Only onFocusChange sets them.
   */
  boolean downloadFolderFocused=false;
  boolean playerFolderFocused=false;


  /**
   * Runs when a folder field holds a rejected name. It writes the saved folder back into both
   * fields; when none is saved it uses a literal default, while onCreateView falls back to a
   * string resource.
   */
  private void restoreFolders() {
    // Restore last folder name
    String folder=AppSettings.getInstance().getString(AppSettings.downloadFolderLabel, "mp3REVOLUTION");
    playerFolderInput.setText(folder);
    downloadFolderInput.setText(folder);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated once; later calls detach the cached view from its old parent so the container can
    // add it again.
    if (rootView==null) {
      rootView=inflater.inflate(R.layout.f_s_2, container, false);

      CheckBox 
      cbFileSize=(CheckBox)rootView.findViewById(R.id.cbSettingsSearchFileSize),
      cbCoverArt=(CheckBox)rootView.findViewById(R.id.cbSettingsSearchCoverArt),
      cbLeaveApp=(CheckBox)rootView.findViewById(R.id.cbSettingsLeaveAppWithC),
      cbThemeFullScreen=(CheckBox)rootView.findViewById(R.id.cbSettingsFullScreen),
      cbThemeMusicPlayer=(CheckBox)rootView.findViewById(R.id.cbSettingsMusicPlayer),
      cbThemeSearchBarBottom=(CheckBox)rootView.findViewById(R.id.cbSettingsSearchBarBottom),
      cbThemePlayerSearchBarBottom=(CheckBox)rootView.findViewById(R.id.cbSettingsPlayerSearchBarBottom),
      cbCreateArtistSubfolder=(CheckBox)rootView.findViewById(R.id.cbSettingsCreateArtistSubfolder);

      playerFolderLabel=(TextView)rootView.findViewById(R.id.tvPlayerFolder);
      playerFolderInput=(EditText)rootView.findViewById(R.id.etPlayerFolder);
      downloadFolderLabel=(TextView)rootView.findViewById(R.id.tvDownloadFolder);
      downloadFolderInput=(EditText)rootView.findViewById(R.id.etDownloadFolder);

      SeekBar settingsSearchLimitSeekBar=(SeekBar)rootView.findViewById(R.id.sbSearchLimit);

      playerFolderInput.setOnFocusChangeListener(this);
      downloadFolderInput.setOnFocusChangeListener(this);

      // Restore last search limit; the seek bar progress is the limit minus 30
      final TextView tvSettingsSearchLimitValue=(TextView)rootView.findViewById(R.id.tvSearchLimitValue);
      // Both reads default to 50, so on a first run the label shows 50 and the progress is set to
      // 20.
      tvSettingsSearchLimitValue.setText(String.valueOf(AppSettings.getInstance().getInt(AppSettings.searchLimitLabel, 50)));
      settingsSearchLimitSeekBar.setProgress(AppSettings.getInstance().getInt(AppSettings.searchLimitLabel, 50) - 30);
      
      // Attached after setProgress, so restoring the saved value does not trigger a save or a
      // label post.
      settingsSearchLimitSeekBar.setOnSeekBarChangeListener(new SearchLimitListener(this,tvSettingsSearchLimitValue));
      
      // Add TextChanged Listener to EditText
      downloadFolderInput.addTextChangedListener(new DownloadFolderWatcher(this));
      playerFolderInput.addTextChangedListener(new PlayerFolderWatcher(this));
      
      //GUI Label
      playerFolderInput.setText(AppSettings.getInstance().getString(AppSettings.downloadFolderLabel, getString(R.string.musicFolder)));
      downloadFolderInput.setText(AppSettings.getInstance().getString(AppSettings.downloadFolderLabel, getString(R.string.musicFolder)));
      //GUI Settings
      cbFileSize.setChecked(AppSettings.getInstance().getBoolean(cbFileSize.getTag().toString(), false));
      cbCoverArt.setChecked(AppSettings.getInstance().getBoolean(cbCoverArt.getTag().toString(), false));
      cbLeaveApp.setChecked(AppSettings.getInstance().getBoolean(cbLeaveApp.getTag().toString(), false));
      cbCreateArtistSubfolder.setChecked(AppSettings.getInstance().getBoolean(cbCreateArtistSubfolder.getTag().toString(), true));
      cbThemePlayerSearchBarBottom.setChecked(AppSettings.getInstance().getBoolean(cbThemePlayerSearchBarBottom.getTag().toString(), true));
      cbThemeFullScreen.setChecked(AppSettings.getInstance().getBoolean(cbThemeFullScreen.getTag().toString(), false));
      cbThemeMusicPlayer.setChecked(AppSettings.getInstance().getBoolean(cbThemeMusicPlayer.getTag().toString(), false));
      cbThemeSearchBarBottom.setChecked(AppSettings.getInstance().getBoolean(cbThemeSearchBarBottom.getTag().toString(), true));
    } else {
      try {
        ((ViewGroup)rootView.getParent()).removeView(rootView);
      } catch (Exception e) {e.printStackTrace();}
    }
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Gaining focus selects the matching label and clears the other. Focus on any other view
    // clears both flags but leaves the labels as they are.
    if (hasFocus) {
      if (v==playerFolderInput) {
        playerFolderLabel.setSelected(true);
        downloadFolderLabel.setSelected(false);
        downloadFolderFocused = false;
        playerFolderFocused = true;
      } else if (v==downloadFolderInput) {
        downloadFolderLabel.setSelected(true);
        playerFolderLabel.setSelected(false);
        downloadFolderFocused = true;
        playerFolderFocused = false;
      } else {
        downloadFolderFocused = false;
        playerFolderFocused = false;
      }
    } else {
      // Empty text, or text containing a slash, is rejected, so the setting never gets an empty
      // name or a path. For example, "Music" is saved, while "a/b" brings back the stored name.
      if (v==playerFolderInput || v==downloadFolderInput) {
        if (((EditText)v).getText().length() == 0 || ((EditText)v).getText().toString().contains("/")) {
          // Do not allow this
          // restore last used play folder
          restoreFolders();
          // Posted: asked for here, while focus is still moving to the other field, the field
          // would stay marked focused without getting the focus back.
          v.post(new Runnable() {
            @Override
            public void run() {
              v.requestFocus();
            }
          });
          Toast.makeText(rootView.getContext(), "Don't do fancy things!", Toast.LENGTH_LONG).show();
        } else {
          // Both fields save to the same key, so the field that loses focus last decides the
          // stored folder.
          AppSettings.getInstance().putString(AppSettings.downloadFolderLabel, ((EditText)v).getText().toString());
        }
      }
    }
  }
}
