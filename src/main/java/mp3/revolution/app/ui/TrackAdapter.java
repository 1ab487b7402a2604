/*
 * Shows a list of songs as download rows with a title, a progress bar and progress text. getView
 * reuses a TrackViewHolder from the row tag and maps each song's total and completed byte counts
 * onto a disabled SeekBar.
 */
package mp3.revolution.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.R;

public class TrackAdapter extends BaseAdapter {

	private ArrayList tracks;
	private Context context;

	public TrackAdapter(Context context, ArrayList tracks) {
		this.context = context;
		this.tracks = tracks;
	}

	@Override
	public int getCount() {
		return this.tracks.size();
	}

	@Override
	public Object getItem(int position) {
		// Past the end it returns null, and getView then leaves the row's views as they were.
		if (position < getCount()) {
			return tracks.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Song r = (Song) getItem(position);

		TrackViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			holder = new TrackViewHolder();

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.e_d, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.progress = (SeekBar) convertView
					.findViewById(R.id.progress);
			// Disabled so the bar only shows progress and cannot be dragged.
			holder.progress.setEnabled(false);
			holder.details = (TextView) convertView
					.findViewById(R.id.details);
			convertView.setTag(holder);
		} else
			holder = (TrackViewHolder) convertView.getTag();

		if (r != null) {
			holder.title.setText(r.getFileName());
			// Example: 4,000,000 total bytes with 1,000,000 done fills a quarter of the bar.
			holder.progress.setMax((int) r.getSizeBytes());
			holder.progress.setProgress((int) r.getBytesDone());
			holder.details.setText(r.getProgressText());
		}
		return convertView;
	}

}
