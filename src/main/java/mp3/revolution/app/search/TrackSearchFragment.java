/*
 * Runs online track searches and shows the results, held in DownloadTracker.songs, through a
 * static SearchResultAdapter. startSearch checks the connection and then runs SearchTask;
 * showMessage and setControlsDisabled post UI work to the handler so other threads can call them.
 * Row details such as file size and album art are filled in lazily. When scrolling stops, all
 * visible rows are filled directly. After a fling, or when a touch ends mid-scroll, UiHandler
 * message 1 calls refreshVisibleRows, which fills only rows marked selected. Between onResume and
 * onPause a registered receiver turns REFRESHUI and DOWNLOAD_FINISHED results into adapter
 * repaints through UiUpdateRunnable.
 */
package mp3.revolution.app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AlbumArtTask;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DetachableResultReceiver;
import mp3.revolution.app.feedback.DownloadTracker;
import mp3.revolution.app.feedback.FileSizeTask;
import mp3.revolution.app.feedback.ListRowHolder;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.ReceiverEntry;
import mp3.revolution.app.feedback.ResultCallback;
import mp3.revolution.app.feedback.Song;
import mp3.revolution.app.feedback.SongInfoView;
import mp3.revolution.app.feedback.TaskRunner;
import mp3.revolution.app.ui.SearchResultAdapter;
import mp3.revolution.app.network.ConnectionState;
import mp3.revolution.app.network.NetworkMonitor;
import mp3.revolution.app.network.SettingsDialog;
import mp3.revolution.app.images.ArtLoader;

public class TrackSearchFragment extends Fragment implements AbsListView.OnScrollListener, ResultCallback
{
    /**
     * Static, so it records the layout last inflated by any instance; PlaylistSearchFragment keeps
     * its own separate copy.
     */
    private static boolean lastSearchBarAtBottom = true;
    /**
     * Static so UiUpdateRunnable can reach it without a fragment reference; it is replaced each
     * time a layout is inflated, so it holds the adapter built most recently by any instance.
     */
    static SearchResultAdapter resultsAdapter;
    Activity activity;
    EditText searchInput;
    Button searchButton;
    Button clearButton;
    SongInfoView songMenu;
    ListView resultList;
    private SettingsDialog offlineDialog;
    private InputMethodManager inputMethodManager;
    private View rootView = null;
    private Handler handler = null;
    private ReceiverEntry receiverEntry;
    /**
     * Group 1 takes the value attribute after an id starting with audio_info-, group 2 the c[q]
     * parameter of an audio search link, and group 3 the title span's text, skipping an optional
     * lyrics link before it. DOTALL is not set, so one match cannot cross a line break. Lazy
     * quantifiers keep each group to the nearest following markup. Matching ignores case,
     * including non-ASCII letters.
     */
    static final Pattern RESULT_PATTERN = Pattern.compile(
        "id=\"audio_info-.*?value=\"(.*?)\"" +
            ".*?<a href=\"/search\\?section=audio&c\\[q\\]=(.*?)\" onclick=" +
            ".*?<span id=\"title.*?\">(?:<a href=\"#\" onclick=\"searchActions\\.showLyrics\\(.*?;\">)?(.*?)</a></span>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Created on empty input, so it needs reset with real text before any match; as one shared
     * instance, its match state belongs to whichever caller used it last.
     */
    static final Matcher resultMatcher = RESULT_PATTERN.matcher("");
    /**
     * Last state passed to onScrollStateChanged; 0 is SCROLL_STATE_IDLE, so a new fragment counts
     * as idle.
     */
    int scrollState = 0;
    /**
     * True after a touch UP or CANCEL. When a fling ends, it decides whether the row refresh runs
     * at once or 550 ms later.
     */
    boolean touchReleased = true;
    private boolean updatePending;
    /**
     * Built when the fragment is constructed, so it runs on the looper of the constructing thread.
     */
    private final Handler uiHandler = new UiHandler();
    private List items = new ArrayList();
    private TextWatcher textWatcher = new TrackSearchTextWatcher(this);

    /**
     * Called by the search button and by the keyboard's search action with the raw input text.
     */
    void startSearch(String query)
    {
        // Only an empty string is refused; a query of spaces passes and is searched.
        if (query.equals("") || query.length() <= 0)
        {
            Toast.makeText(activity, "meeeh..once again..", Toast.LENGTH_LONG).show();
        }
        else
        {
            if (NetworkMonitor.getState().equals(ConnectionState.CONNECTED))
            {
                // rootView is made focusable in touch mode in onCreateView, so it can take focus
                // here. That pulls focus off the input, which runs SearchFocusChangeListener.
                rootView.requestFocus();
                // Each call starts a new SearchTask; nothing here cancels a search that is already
                // running.
                new SearchTask(this).execute(query);

                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            else
            {
                // When offline, the query is dropped rather than queued, and the user gets the
                // settings dialog.
                offlineDialog.show();
            }
        }
    }

    void showMessage(String s)
    {
        // Posting lets SearchTask or other threads show toasts; the toast runs on the handler's
        // thread from onCreate.
        handler.post(new ShowMessageRunnable(this, s));
    }

    void setControlsDisabled(final boolean disabled)
    {
        // Passing true disables the search button, clear button and input, and false enables them,
        // after the post runs.
        handler.post(new ControlsEnabledRunnable(this, disabled));
    }

    /**
     * Schedules a call to {@link #refreshVisibleRows()}.
     */
    final void scheduleUpdate()
    {
        // Removing queued message 1 before sending merges repeated calls, so several quick touch
        // releases give one refresh.
        final Handler h = uiHandler;
        final Message m = h.obtainMessage(1, this);
        h.removeMessages(1);
        updatePending = true;
        h.sendMessage(m);
    }

    /**
     * Repaints changed views.
     */
    final void refreshVisibleRows()
    {
        // The flag is cleared before the loop, so a scheduleUpdate made during the loop is still
        // recorded.
        updatePending = false;
        final ListView lv = resultList;
        final int count = lv.getChildCount();
        for (int i = 0; i < count; i++)
        {
            // Each row has its own try, so one bad row is printed and skipped and later rows still
            // refresh.
            try
            {
                final View v = lv.getChildAt(i);
                final ListRowHolder holder = (ListRowHolder) v.getTag();
                // Only rows marked selected are filled, and the mark is cleared afterwards, so
                // each row is filled once until something marks it again.
                if (holder.selected)
                {
                    // The holder's stored position, not the child index, picks the Song, since
                    // child 0 is the first visible row and not item 0.
                    Song s = (Song) lv.getAdapter().getItem(holder.position);
                    final long size = s.getSizeBytes();
                    // A positive size is shown with its bitrate. Zero means not yet known: ".." is
                    // shown and a FileSizeTask fetches it. A negative size shows "no size".
                    if (size > 0)
                    {
                        holder.sizeText.setText(s.getSizeText() + " (" + s.getBitrate() + "kbps)");
                    }
                    else if (size == 0)
                    {
                        holder.sizeText.setText("..");
                        TaskRunner.getInstance().execute(new FileSizeTask(holder.position, holder, s, handler));
                    }
                    else if (size < 0)
                    {
                        holder.sizeText.setText("no size");
                    }

                    // When a source has failed, the default art is shown and no lookup is retried.
                    // Otherwise a known art URL is loaded by ArtLoader, or the default art is
                    // shown while AlbumArtTask looks one up.
                    if (!s.hasFailedSource())
                    {
                        String artUrl = s.getPreferredSource(true);
                        if (artUrl != null)
                        {
                            ArtLoader.getInstance().displayImage(artUrl, holder.art);
                        }
                        else
                        {
                            holder.art.setImageDrawable(((SearchResultAdapter) lv.getAdapter()).getDefaultArt());
                            TaskRunner.getInstance().execute(new AlbumArtTask(holder.position, holder, s, handler));
                        }
                    }
                    else
                    {
                        holder.art.setImageDrawable(((SearchResultAdapter) lv.getAdapter()).getDefaultArt());
                    }
                    holder.selected = false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When the view exists and the bar position is unchanged, the old view is detached and reused.
     * Otherwise the top- or bottom-bar layout is inflated, and the adapter, list and input
     * listeners are built new.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        boolean searchBarAtBottom = AppSettings.getInstance().getBoolean(AppSettings.searchBarAtBottomLabel, true);
        if (rootView != null && lastSearchBarAtBottom == searchBarAtBottom)
        {
            try
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // A new SongInfoView is made only on a rebuild, bound to this call's container.
            songMenu = new SongInfoView(activity, container);

            if (searchBarAtBottom)
            {
                lastSearchBarAtBottom = true;
                rootView = inflater.inflate(R.layout.f_s, container, false);
            }
            else
            {
                lastSearchBarAtBottom = false;
                rootView = inflater.inflate(R.layout.f_s_t, container, false);
            }

            ScrollView empty = (ScrollView) rootView.findViewById(R.id.emptyView);

            // The adapter wraps DownloadTracker.songs directly, the list that
            // ResultItemClickListener indexes by position.
            resultsAdapter = new SearchResultAdapter(this, DownloadTracker.songs);

            resultList = (ListView) rootView.findViewById(R.id.searchResult);
            // This fragment receives scroll state changes, which drive the lazy row filling.
            resultList.setOnScrollListener(this);
            resultList.setOnTouchListener(new ResultListTouchListener(this));
            resultList.setAdapter(resultsAdapter);
            resultList.setEmptyView(empty);
            resultList.setOnItemClickListener(new ResultItemClickListener(this));

            searchInput = (EditText) rootView.findViewById(R.id.searchText);
            searchInput.addTextChangedListener(textWatcher);
            searchInput.setOnFocusChangeListener(new SearchFocusChangeListener(this));
            searchInput.setOnEditorActionListener(new TrackEditorActionListener(this));

            clearButton = (Button) rootView.findViewById(R.id.btnClearSearch);
            clearButton.setOnClickListener(new TrackClearHintClickListener(this));
            clearButton.setOnLongClickListener(new TrackClearLongClickListener(this));

            searchButton = (Button) rootView.findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(new SearchButtonClickListener(this));
        }

        // Runs whether the view was reused or rebuilt. getInt gives 0 when no scroll offset was
        // saved.
        if (b != null)
        {
            searchInput.setText(b.getString("search"));
            resultList.scrollTo(0, b.getInt("SearchScrollY"));
        }

        // Both flags are needed for startSearch's requestFocus on rootView to take focus while in
        // touch mode.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);

        return rootView;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        if (getActivity() == null)
        {
            return;
        }
        // The repaint goes through the handler because onResult may arrive off the thread that
        // owns the views.
        handler.post(new UiUpdateRunnable(this, resultData));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        activity = getActivity();
        handler = new Handler();
        // The receiver gets its own Handler on the same thread rather than sharing handler.
        DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
        receiver.setCallback(this);
        // Built once here and shown by startSearch whenever there is no connection.
        offlineDialog = new SettingsDialog(activity);

        receiverEntry = new ReceiverEntry(receiver, 2);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public void onSaveInstanceState(Bundle b)
    {
        super.onSaveInstanceState(b);
        // The search text is saved only when non-empty, so a blank field leaves the "search" key
        // missing.
        if (searchInput != null && searchInput.getText().length() > 0)
        {
            b.putString("search", searchInput.getText().toString());
        }

        if (resultList != null)
        {
            // The list's own scroll offset is saved, which onCreateView passes back to scrollTo.
            b.putInt("SearchScrollY", resultList.getScrollY());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The entry is removed in onPause, so results reach this fragment only while it is
        // resumed.
        ListenerRegistry.addListener(receiverEntry);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ListenerRegistry.removeListener(receiverEntry);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * Example: a fling ends while the finger is still down, so touchReleased is false and the
     * refresh is sent 550 ms later. A fling that ends after release refreshes at once.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, final int newState)
    {
        // Only a change out of FLING schedules a refresh; moving between IDLE and TOUCH_SCROLL
        // does not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && newState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            // A fling has ended. Ensure that some updates may happen.
            final Handler h = uiHandler;
            final Message m = h.obtainMessage(1, this);
            h.removeMessages(1);
            h.sendMessageDelayed(m, touchReleased ? 0l : 550l);
            updatePending = true;
        }
        else if (newState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            // A fling has been started. No updates.
            updatePending = false;
            // Starting a fling cancels any queued refresh, so rows are not filled while flinging.
            uiHandler.removeMessages(1);
        }

        // Update everything on scroll idle.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            final AbsListView lv = view;
            final int count = lv.getChildCount();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    final View v = lv.getChildAt(i);
                    final ListRowHolder holder = (ListRowHolder) v.getTag();
                    Song s = (Song) lv.getAdapter().getItem(holder.position);
                    final long size = s.getSizeBytes();
                    if (size > 0)
                    {
                        holder.sizeText.setText(s.getSizeText() + " (" + s.getBitrate() + "kbps)");
                    }
                    else if (size == 0)
                    {
                        holder.sizeText.setText("..");
                        TaskRunner.getInstance().execute(new FileSizeTask(holder.position, holder, s, handler));
                    }
                    else if (size < 0)
                    {
                        holder.sizeText.setText("no size");
                    }

                    if (!s.hasFailedSource())
                    {
                        String artUrl = s.getPreferredSource(true);
                        if (artUrl != null)
                        {
                            ArtLoader.getInstance().displayImage(artUrl, holder.art);
                        }
                        else
                        {
                            // The default art comes from the list's current adapter, which must be
                            // a SearchResultAdapter.
                            holder.art.setImageDrawable(((SearchResultAdapter) resultList.getAdapter()).getDefaultArt());
                            TaskRunner.getInstance().execute(new AlbumArtTask(holder.position, holder, s, handler));
                        }
                    }
                    else
                    {
                        holder.art.setImageDrawable(((SearchResultAdapter) resultList.getAdapter()).getDefaultArt());
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        // Stored last, so the FLING check at the top of the next call sees this call's state as
        // the previous one.
        scrollState = newState;
    }

    /**
     * @return Current scroll state.
     */
    public int getScrollState()
    {
        return scrollState;
    }

    /**
     * @return True when an update is pending.
     */
    public boolean isUpdatePending()
    {
        return updatePending;
    }

}
