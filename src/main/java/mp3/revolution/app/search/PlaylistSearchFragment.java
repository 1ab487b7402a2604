/*
 * Shows a searchable list of local songs, queried from MusicRetriever through a CursorSongAdapter,
 * and opens a tag editor for a tapped song. onCreate builds a handler and a result receiver, and
 * the receiver's entry is registered with ListenerRegistry only between onResume and onPause. A
 * result whose ACTION is REFRESHLIST is posted to that handler and rebuilds the adapter through
 * refreshSongs(true). The view tree is inflated once and reused on later onCreateView calls unless
 * the search bar position setting changed. Package-level listeners read searchText, activity,
 * inputMethodManager and menuHelper directly, so those fields must be set before the listeners
 * fire.
 */
package mp3.revolution.app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.DetachableResultReceiver;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.ReceiverEntry;
import mp3.revolution.app.feedback.ResultCallback;
import mp3.revolution.app.feedback.TagEditorView;
import mp3.revolution.app.player.MusicRetriever;
import mp3.revolution.app.ui.CursorSongAdapter;

public class PlaylistSearchFragment extends Fragment implements ResultCallback
{
    /**
     * Starts true to match the setting's default, so a first instance with the bar at the bottom
     * needs no special case.
     */
    private static boolean lastSearchBarAtBottom = true;
    Activity activity;
    AutoCompleteTextView searchText;
    private ListView musicList;
    private ReceiverEntry receiverEntry;
    /**
     * Survives across onCreateView calls so the same views and listeners can be handed back; null
     * until the first inflate.
     */
    private View rootView = null;
    /**
     * Null until onCreateView builds it, and refreshSongs does nothing while it is null.
     */
    private CursorSongAdapter songAdapter = null;
    InputMethodManager inputMethodManager;
    private Handler handler;
    TagEditorView menuHelper;

    /**
     * Built once per fragment, so every inflated layout shares the same watcher instance.
     */
    private TextWatcher textWatcher = new PlaylistSearchTextWatcher(this);

    /**
     * Builds the query string from the search field, using an empty string when the field is
     * empty. With force it replaces the adapter with a new one over a fresh MusicRetriever.query
     * result and rebinds the list. Without force it asks the existing adapter to run the query
     * again. For example, typing "abc" and forcing gives a new adapter over query("abc"). Nothing
     * happens before onCreateView has created an adapter.
     */
    void refreshSongs(boolean force)
    {
        String search = "";
        if (searchText.getText().length() > 0)
        {
            search = searchText.getText().toString();
        }
        try
        {
            if (force)
            {
                if (songAdapter != null)
                {
                    songAdapter = null;
                    songAdapter = new CursorSongAdapter(activity, MusicRetriever.getInstance().query(search));
                    musicList.setAdapter(songAdapter);
                }
            }
            else if (songAdapter != null)
            {
                // The non-forced path keeps the current adapter object and only reruns its query.
                songAdapter.runQuery(search);
            }
        }
        catch (Exception e)
        {
            // Any failure while querying or rebinding is printed and swallowed, so callers such as
            // RefreshListRunnable never see it.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        // Reads the position fresh on every call, so a changed setting is picked up the next time
        // the view is created.
        boolean searchBarAtBottom = AppSettings.getInstance().getBoolean(AppSettings.playerSearchBarAtBottomLabel, true);
        // lastSearchBarAtBottom is static, so it records the layout last inflated by any instance,
        // not just this one.
        if (rootView != null && lastSearchBarAtBottom == searchBarAtBottom)
        {
            // Detaches the reused view from its old parent so it can be returned again; if it has
            // no parent, removeView on null throws, the catch prints it, and the view is still
            // returned.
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
            // A new TagEditorView is made only when the layout is rebuilt, bound to the container
            // passed in this time.
            menuHelper = new TagEditorView(activity, container);

            if (searchBarAtBottom)
            {
                lastSearchBarAtBottom = true;
                rootView = inflater.inflate(R.layout.f_p, container, false);
            }
            else
            {
                lastSearchBarAtBottom = false;
                rootView = inflater.inflate(R.layout.f_p_t, container, false);
            }

            // The listeners added below hold this fragment, so they keep working after the view is
            // reused.
            searchText = (AutoCompleteTextView) rootView.findViewById(R.id.searchText);
            searchText.addTextChangedListener(textWatcher);

            searchText.setOnFocusChangeListener(new SearchFocusListener(this));
            searchText.setDropDownBackgroundResource(android.R.color.transparent);
            searchText.setDrawingCacheBackgroundColor(android.R.color.transparent);
            searchText.addTextChangedListener(textWatcher);
            searchText.setOnEditorActionListener(new SearchEditorActionListener(this));

            // The first adapter always runs the query with an empty string, whatever text the
            // field holds.
            songAdapter = new CursorSongAdapter(activity, MusicRetriever.getInstance().query(""));

            Button clearSearch = (Button) rootView.findViewById(R.id.clear_searchText);
            clearSearch.setOnClickListener(new ClearHintClickListener(this));
            clearSearch.setOnLongClickListener(new ClearLongClickListener(this));

            musicList = (ListView) rootView.findViewById(R.id.MusicList);
            musicList.setAdapter(songAdapter);
            TextView empty = (TextView) rootView.findViewById(R.id.emptyView);
            // The list shows the empty view whenever the adapter has no rows.
            musicList.setEmptyView(empty);

            musicList.setOnItemClickListener(new PlaylistItemClickListener(this));
        }

        return rootView;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        // A result that arrives while the fragment has no activity is dropped.
        if (getActivity() == null)
        {
            return;
        }
        // Posting moves the refresh onto the handler built in onCreate, so it runs on the thread
        // that created the fragment.
        handler.post(new RefreshListRunnable(this, resultData));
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
        // Reassigns the field set in onAttach with the same attached activity, before it is used
        // for the input service.
        activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A no-argument Handler binds to the looper of the thread running onCreate, which the
        // receiver and onResult both use.
        handler = new Handler();
        DetachableResultReceiver receiver = new DetachableResultReceiver(handler);
        receiver.setCallback(this);

        receiverEntry = new ReceiverEntry(receiver, 4);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The same entry added here is removed in onPause, so results reach this fragment only
        // while it is resumed.
        ListenerRegistry.addListener(receiverEntry);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        ListenerRegistry.removeListener(receiverEntry);
    }
}
