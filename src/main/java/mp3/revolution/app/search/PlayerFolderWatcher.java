package mp3.revolution.app.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Both folder fields show the one folder setting. While the player field is focused
 * (onFocusChange then sets playerFolderFocused), its text is copied into the download field.
 */
class PlayerFolderWatcher implements TextWatcher
{
    final SettingsFragment owner;

    PlayerFolderWatcher(SettingsFragment parent)
    {
        owner = parent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Copies only when the texts differ, so the two watchers cannot set each other in turn.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // The focus check ignores text that DownloadFolderWatcher sets here, so only typing in
        // this field is copied.
        if (owner.playerFolderFocused && !s.toString().equals(owner.downloadFolderInput.getText().toString()))
        {
            // This fires DownloadFolderWatcher, which copies nothing back: its field is unfocused
            // and the texts now match.
            owner.downloadFolderInput.setText(s.toString());
        }
    }
}
