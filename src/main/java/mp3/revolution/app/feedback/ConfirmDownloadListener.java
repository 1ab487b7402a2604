/*
 * Positive-button handler for that existing-file prompt: it queues the download anyway, then
 * closes the panel and the prompt.
 */
package mp3.revolution.app.feedback;

import android.view.View;

class ConfirmDownloadListener implements View.OnClickListener {
    final SongInfoView owner;
    ConfirmDownloadListener(SongInfoView songInfoView) {
        owner = songInfoView;
    }

    @Override
    public void onClick(View v) {
        owner.download(v);
        owner.dismiss();
        owner.confirmDialog.dismiss();
    }
}
