package mp3.revolution.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;

import mp3.revolution.app.feedback.MediaUtils;

/**
 * Small helpers: the music folder, opening links and the store page, and the dialog window
 * width.
 */
public class StorageUtils {

    /**
     * The music folder itself, without an artist subfolder.
     */
    public static String getStoragePath(Context context) {
        // A null artist gives the folder path without a subfolder.
        return MediaUtils.getMusicFilePath(context, null);
    }

    public static void openLink(Context context, String link) {
        // startActivity throws ActivityNotFoundException when no app handles the link's scheme;
        // nothing here catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Opens the store page of the given package; null means this app's.
     */
    public static void openRatingPage(Context context, String packageName) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        // A market: link needs an app that handles that scheme, as in openLink.
        openLink(context, "market://details?id=" + packageName);
    }

    /**
     * Makes a dialog's window full width.
     */
    public static void applyWindowStyle(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
