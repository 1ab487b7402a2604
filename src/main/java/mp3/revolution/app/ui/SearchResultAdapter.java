/*
 * Shows song search results as list rows and loads each row's size and artwork lazily. items is
 * the list currently shown, and allItems is the unfiltered copy that SearchFilter filters.
 * getCount, getItem and getSong read items, not ArrayAdapter's own storage. getView reuses a
 * ListRowHolder from the row tag and colors the row by position and download state. Unless the
 * host is flinging or has an update pending, it queues FileSizeTask and AlbumArtTask jobs on
 * TaskRunner, which report back through the adapter's handler.
 */
package mp3.revolution.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mp3.revolution.app.feedback.AlbumArtTask;
import mp3.revolution.app.feedback.FileSizeTask;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.feedback.ListRowHolder;
import mp3.revolution.app.feedback.TaskRunner;
import mp3.revolution.app.images.ArtLoader;
import mp3.revolution.app.images.BitmapWrapperDrawable;
import mp3.revolution.app.search.TrackSearchFragment;
import mp3.revolution.app.R;

public class SearchResultAdapter extends ArrayAdapter {

    private int highlightColor = 0;
    /**
     * Supplies the activity used for inflation, plus the scroll and pending-update state that gate
     * lookups.
     */
    private TrackSearchFragment host;
    private int evenRowColor = 0;
    private int oddRowColor = 0;
    /**
     * Created on the thread that builds the adapter, so background tasks can post row updates
     * back to that thread.
     */
    final Handler handler = new Handler();
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private SearchFilter filter = null;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new SearchFilter(this);

        return this.filter;
    }

    /**
     * Returns null for an index at or past the count instead of throwing.
     */
    public Song getSong(int index) {
        if (index < getCount())
            return (Song) (items.get(index));
        else
            return null;
    }

    @Override
    public Object getItem(int index) {
        return getSong(index);
    }

    /**
     * The position itself serves as the id.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    public BitmapWrapperDrawable getDefaultArt() {
        return defaultArt;
    }

    private final BitmapWrapperDrawable defaultArt;

    /**
     * allItems is a shallow clone, so later filtering starts from the full list even after items
     * is replaced.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.allItems = (ArrayList) items.clone();
    }

    public ArrayList items;
    public ArrayList allItems;

    @SuppressWarnings("unchecked")
    public SearchResultAdapter(TrackSearchFragment f, ArrayList items) {
        // ArrayAdapter receives the same list instance as items.
        super(f.getActivity(), 0, items);
        host = f;
        this.items = items;
        this.allItems = (ArrayList) items.clone();
        Bitmap bm = BitmapFactory.decodeResource(f.getResources(),
                R.drawable.dummy_album_art);
        this.defaultArt = new BitmapWrapperDrawable(bm);
        this.highlightColor = f.getResources().getColor(R.color.myGray);
        this.evenRowColor = f.getResources().getColor(R.color.myDarkGray);
        this.oddRowColor = f.getResources().getColor(R.color.myDarkGray2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Song r = (Song) getItem(position);

        ListRowHolder holder;

        // A missing tag is treated like a missing view, so a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {

            holder = new ListRowHolder();

            LayoutInflater vi = (LayoutInflater) host.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters on the XML root are not applied.
            convertView = vi.inflate(R.layout.e_s, null);
            holder.artistText = (TextView) convertView.findViewById(R.id.searchResultArtist);
            holder.art = (ImageView) convertView
                    .findViewById(R.id.searchResultImage);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.searchResultTitle);
            holder.sizeText = (TextView) convertView
                    .findViewById(R.id.searchResultSize);
            holder.infoText = (TextView) convertView
                    .findViewById(R.id.searchResultDuration);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbDownloadStatus);
            convertView.setTag(holder);
        } else
            holder = (ListRowHolder) convertView.getTag();

        // A null song, for a position past the count, leaves the row unchanged.
        if (r != null) {
            holder.position = position;
            // Odd positions get oddRowColor. A viewed row not sent to download is then overridden
            // with highlightColor.
            if (position % 2 != 0)
                convertView.setBackgroundColor(this.oddRowColor);
            else
                convertView.setBackgroundColor(this.evenRowColor);
            // Only songs sent to download show the checkbox, ticked once downloaded.
            if (r.isDownloadRequested()) {
                // Both checkbox branches set visibility, so a reused row never keeps the previous
                // song's checkbox state.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(r
                        .isDownloaded());
            } else {
                holder.checkBox.setVisibility(View.GONE);
                if (r.isViewed()) {
                    convertView.setBackgroundColor(this.highlightColor);
                }
            }
            // While the host's list is flinging or has an update pending, no lookups start.
            // Placeholders are shown and selected is set to true.
            if (host.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && !host.isUpdatePending()) {

                long size = r.getSizeBytes();
                // A size of 0 means it is not known yet, so a FileSizeTask is queued on every
                // bind. A negative size shows "no size".
                if (size > 0L) {
                    // Example: a known size with a getBitrate of 128 shows the size text followed
                    // by (128kbps).
                    holder.sizeText.setText(r.getSizeText() + " (" + r.getBitrate() + "kbps)");
                } else if (size == 0L) {
                    holder.sizeText.setText("..");
                    TaskRunner.getInstance().execute(
                            new FileSizeTask(position, holder, r, this.handler));
                } else if (size < 0L) {
                    holder.sizeText.setText("no size");
                }

                // Songs with a failed source skip both artwork lookups and keep the default art.
                if (!r.hasFailedSource()) {
                    // With an artwork URL the image loader fills the view. Without one, the
                    // default art shows while an AlbumArtTask runs.
                    String providedArtWorkUrl = r.getPreferredSource(true);
                    if (providedArtWorkUrl != null) {
                        ArtLoader.getInstance().displayImage(
                                providedArtWorkUrl, holder.art);
                    } else {
                        holder.art.setImageDrawable(this.defaultArt);
                        TaskRunner.getInstance().execute(
                                new AlbumArtTask(position, holder, r,
                                        this.handler));
                    }
                } else {
                    holder.art.setImageDrawable(this.defaultArt);
                }
                holder.selected = false;
            } else {
                // Lookups for this row start only when getView runs for it again outside a fling
                // with no update pending.
                holder.art.setImageDrawable(this.defaultArt);
                holder.sizeText.setText("..");
                holder.selected = true;
            }

            // Text fields are filled on every bind, whichever lookup branch was taken.
            holder.artistText.setText(r.getArtist());
            holder.titleText.setText(r.getTitle());
            holder.infoText.setText(r.getDurationText());
        }
        return convertView;
    }
}
