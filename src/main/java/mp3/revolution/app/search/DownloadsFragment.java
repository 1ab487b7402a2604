/*
 * Shows a list of tracks in a fragment that keeps its inflated view when its view is recreated,
 * and refreshes the list when results arrive. onCreate runs setup, which builds a result receiver
 * that calls back into this fragment, starts a StorageInfoTask, and wraps the receiver in a
 * ReceiverEntry with code 3. onStart registers that entry with ListenerRegistry and onStop removes
 * it, so the entry is registered only while the fragment is started. Each result is posted to the
 * handler as a ListRefreshRunnable.
 */
package mp3.revolution.app.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.DetachableResultReceiver;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.ReceiverEntry;
import mp3.revolution.app.feedback.ResultCallback;
import mp3.revolution.app.ui.TrackAdapter;

public class DownloadsFragment extends Fragment implements ResultCallback {
  private Activity activity;
  private View rootView=null;
  private Handler handler=null;
  ListView listView;
  /**
   * Static, so every instance of this fragment shares one adapter and one item list; the adapter
   * is replaced whenever a fresh view is inflated.
   */
  static TrackAdapter adapter;
  static ArrayList items = new ArrayList<>();
  private ReceiverEntry receiverEntry;

  private void setup() {
    activity=getActivity();
    // Created in onCreate on the main thread, so runnables posted from onResult run on that
    // thread, whichever thread delivered the result.
    handler=new Handler();
    DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
    receiver.setCallback(this);
    new StorageInfoTask(this).execute();
    receiverEntry=new ReceiverEntry(receiver,3);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once. Later calls detach the cached view from its old parent first,
    // because a view with a parent would throw when the new container adds it.
    if (rootView==null) {
      rootView = inflater.inflate(R.layout.f_d, container, false);
      TextView emptyView=(TextView)rootView.findViewById(R.id.emptyView);
      listView=(ListView)rootView.findViewById(R.id.DownloadList);
      listView.setEmptyView(emptyView);
      // The activity was stored in onAttach, which runs before onCreate and onCreateView, so it is
      // set here.
      adapter = new TrackAdapter(activity, items);
      listView.setAdapter(adapter);
    } else {
      try {
        ((ViewGroup)rootView.getParent()).removeView(rootView);
      } catch (Exception e) {e.printStackTrace();}
    }
    return rootView;
  }

  @Override
  public void onResult(int resultCode, Bundle resultData) {
    // Results are dropped while the fragment has no activity; otherwise the list refresh is queued
    // on the handler instead of running on the caller's thread.
    if (getActivity()!=null) handler.post(new ListRefreshRunnable(this,resultData));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity=activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setup();
  }

  @Override
  public void onStart() {
    super.onStart();
    ListenerRegistry.addListener(receiverEntry);
    // Downloads that ended while the tab was stopped leave the list now.
    Bundle refresh = new Bundle();
    refresh.putString("ACTION", "REFRESHUI");
    // Going through onResult gives this refresh the same activity check and handler post as a
    // delivered result.
    onResult(3, refresh);
  }

  @Override
  public void onStop() {
    super.onStop();
    ListenerRegistry.removeListener(receiverEntry);
  }
}
