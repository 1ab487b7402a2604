package mp3.revolution.app.feedback;

import android.view.View;
import android.widget.Toast;

/**
 * Shown instead of queuing when a download with the same URL is already in DownloadService.activeDownloads. It
 * runs on the UI thread through View.post.
 */
class AlreadyDownloadedToast implements Runnable {
    final SongInfoView owner;
    final View view;
    AlreadyDownloadedToast(SongInfoView songInfoView, View v) {
        owner = songInfoView;
        view = v;
    }

    @Override
    public void run() {
        Toast.makeText(view.getContext(), Base64Util.decodeString("GVm14a01HRnJOVlpOU0d4VVlteEtjMVV3V25kWlZscHhVbXRrYVdKSGVGaFpWVlV4V1ZVeFdHVkdiR0ZXVjJoNlYxWmFXbVF4WkhWVGJVWlhZWHBXUlZkc1dtdFZNV1JHVGxac1YySlhhRmhhVjNoaFRWWmFSbHBIY0ZCV2EwcFRWVVpSZDFCUlBUMD0="), Toast.LENGTH_LONG).show();
    }
}
