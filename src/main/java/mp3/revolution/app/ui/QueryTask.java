/*
 * Runs a music query off the main thread and hands the resulting cursor to a CursorSongAdapter.
 * query uses only the first string passed to execute. showResults runs on the main thread, swaps
 * the cursor in and then notifies listeners with a REFRESHUI action bundle.
 */
package mp3.revolution.app.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.player.MusicRetriever;

class QueryTask extends AsyncTask {

    final CursorSongAdapter owner;

    QueryTask(CursorSongAdapter cursorSongAdapter) {
        super();
        this.owner = cursorSongAdapter;
    }

    protected Cursor query(String... queries) {
        return MusicRetriever.getInstance().query(queries[0]);
    }

    protected void showResults(Cursor result) {
        // changeCursor also closes the previous cursor.
        owner.changeCursor(result);
        Bundle b = new Bundle();
        b.putString("ACTION", "REFRESHUI");
        ListenerRegistry.notifyListeners(4, b);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return query((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((Cursor) result);
    }
}
