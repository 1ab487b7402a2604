/*
 * Binds rows of a MediaStore audio cursor to list rows, filling artist, title, duration and size
 * text and starting an AlbumArtTask on each bind to replace the default art. newView inflates a
 * row and caches its views in a SongRowHolder tag. bindView reads that tag, records the cursor
 * position in it and builds a Song from the current row. runQuery swaps in a new cursor through a
 * QueryTask.
 */
package mp3.revolution.app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.images.BitmapWrapperDrawable;
import mp3.revolution.app.R;

public class CursorSongAdapter extends android.support.v4.widget.CursorAdapter {

    /**
     * Static and overwritten by each constructor call, so every instance and every AlbumArtTask
     * uses the activity of the adapter built last.
     */
    static Activity activity;
    private static LayoutInflater inflater = null;
    private int evenRowColor = 0;
    private int oddRowColor = 0;
    /**
     * Decoded once per adapter and shared by all rows, both while art loads and when loading gives
     * no bitmap.
     */
    final BitmapWrapperDrawable defaultArt;
    public CursorSongAdapter(Activity activity, Cursor cursor) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content changes.
        super(activity, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        CursorSongAdapter.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bitmap bm=BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.dummy_album_art);
        defaultArt = new BitmapWrapperDrawable(bm);
        this.evenRowColor = activity.getResources().getColor(R.color.myDarkGray);
        this.oddRowColor = activity.getResources().getColor(R.color.myDarkGray2);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Every row gets a SongRowHolder tag here, and bindView casts that tag
        // back without checking.
        View v = inflater.inflate(R.layout.e_p, null, false);
        SongRowHolder holder= new SongRowHolder();
        holder.parent=(LinearLayout) v.findViewById(R.id.theParent);
        holder.artist= (TextView) v.findViewById(R.id.artistHolder);
        holder.title= (TextView) v.findViewById(R.id.titleHolder);
        holder.duration= (TextView) v.findViewById(R.id.durationHolder);
        holder.size= (TextView) v.findViewById(R.id.sizeHolder);
        holder.albumArt= (ImageView) v.findViewById(R.id.albumArtHolder);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        if (cursor != null) {
                // Stored in the holder before the task starts, so a task from an earlier bind of
                // this view sees a different value and leaves the image alone.
                final int position = cursor.getPosition();
                try {
                    final SongRowHolder holder = (SongRowHolder) view.getTag();
                    holder.position = position;
                    // Each index is -1 when the cursor lacks that column. Any read that then
                    // throws lands in the catch below, which prints it and leaves the row partly
                    // bound.
                    final int artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    final int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    final int albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    final int durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    final int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    final int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    final int dataColumnIndex =cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final int albumIdColumnIndex =cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                    // Example: position 3 gives 3 % 2 = 1, so oddRowColor. Position 4 gives
                    // evenRowColor.
                    if (position % 2 != 0) {
                        view.setBackgroundColor(oddRowColor);
                    } else {
                        view.setBackgroundColor(evenRowColor);
                    }

                    //TODO Optimierung von dem 'herum erzeugen' von objekten!!!!
                    final Song song = new Song(cursor.getLong(idColumnIndex), cursor.getString(artistColumnIndex),
                                    cursor.getString(titleColumnIndex), cursor.getString(albumColumnIndex),
                                    cursor.getLong(durationColumnIndex), cursor.getString(dataColumnIndex), cursor.getLong(albumIdColumnIndex), cursor.getLong(sizeColumnIndex));

                    // Reset before the task starts so a reused row does not keep the previous
                    // song's art while loading.
                    holder.albumArt.setImageDrawable(defaultArt);
                    // String concatenation turns a null value into the text null.
                    holder.artist.setText("" + song.getArtist());
                    holder.title.setText("" + song.getTitle());
                    holder.duration.setText("" + song.getDurationText());
                    holder.size.setText("" + song.getSizeText());

                    // A new task runs on every bind, including rebinds of the same position while
                    // scrolling.
                    final AlbumArtTask artTask = new AlbumArtTask(this,holder,position,song);
                    artTask.execute(new Void[0]);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
    }

    /**
     * Runs the query string in the background. The resulting cursor replaces the current one when
     * the task finishes.
     */
    public void runQuery(String query) {
        final QueryTask queryTask = new QueryTask(this);
        queryTask.execute(new String[]{query});
    }
}
