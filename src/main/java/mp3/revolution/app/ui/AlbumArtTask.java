/*
 * Loads a song's album art off the main thread for one CursorSongAdapter row, and shows it only if
 * that row still displays the same position. doInBackground hands off to loadArt, and
 * onPostExecute passes the drawable result to showArt.
 */
package mp3.revolution.app.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.images.BitmapWrapperDrawable;
import mp3.revolution.app.player.AlbumArtLoader;

class AlbumArtTask extends AsyncTask {

    final CursorSongAdapter adapter;
    /**
     * The cursor position this task was started for. showArt compares it with holder.position,
     * which bindView overwrites on each rebind.
     */
    int position;
    SongRowHolder holder;
    private Song track;

    AlbumArtTask(CursorSongAdapter cursorSongAdapter,SongRowHolder holder, int position, Song song) {
        this.adapter=cursorSongAdapter;
        this.holder=holder;
        this.position=position;
        this.track=song;
    }

    /**
     * Requests a 50 by 50 bitmap through CursorSongAdapter's static activity, so an adapter must
     * have been built first. A null bitmap gives the default art. An exception is printed and
     * yields null.
     */
    protected BitmapWrapperDrawable loadArt(Void... params) {
        BitmapWrapperDrawable art =null;
        try {
            final Bitmap bm = AlbumArtLoader.loadAlbumArt(CursorSongAdapter.activity.getApplicationContext(), this.track.getAlbumId(), 50, 50);
            if(bm!=null){
                art = new BitmapWrapperDrawable(bm);
            }else {
                art = this.adapter.defaultArt;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return art;
    }

    protected void showArt(BitmapWrapperDrawable art) {
        // the row may have been recycled for another position meanwhile
        if (this.position == this.holder.position) {
            if (art != null) {
                this.holder.albumArt.setImageDrawable(art);
            } else {
                this.holder.albumArt.setImageDrawable(this.adapter.defaultArt);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the caller to pass a Void array, as bindView does with new Void[0].
        return loadArt((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showArt((BitmapWrapperDrawable) result);
    }
}
