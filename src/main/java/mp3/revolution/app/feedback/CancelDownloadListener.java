/*
 * Negative-button handler for the prompt SongInfoView shows when the target file exists: it closes
 * confirmDialog without queuing anything.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class CancelDownloadListener implements View.OnClickListener {
    final SongInfoView owner;
    CancelDownloadListener(SongInfoView songInfoView) {
        owner = songInfoView;
    }
    @Override
    public void onClick(View v) {
        owner.confirmDialog.dismiss();
    }
}
