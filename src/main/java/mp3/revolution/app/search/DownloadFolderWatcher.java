package mp3.revolution.app.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Both folder fields show the one folder setting. While the download field is focused
 * (onFocusChange then sets downloadFolderFocused), its text is copied into the player field.
 */
class DownloadFolderWatcher implements TextWatcher
{
    final SettingsFragment owner;

    DownloadFolderWatcher(SettingsFragment parent)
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
        // The focus check ignores text that PlayerFolderWatcher sets here, so only typing in this
        // field is copied.
        if (owner.downloadFolderFocused && !s.toString().equals(owner.playerFolderInput.getText().toString()))
        {
            // This fires PlayerFolderWatcher, which copies nothing back: its field is unfocused
            // and the texts now match.
            owner.playerFolderInput.setText(s.toString());
        }
    }
}
