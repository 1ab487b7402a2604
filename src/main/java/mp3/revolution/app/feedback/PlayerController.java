/*
 * Drives the player screen and its tab strip as a process-wide singleton: init stores the context
 * and creates a Handler, setupTabs and setupControls bind the views, and the other methods update
 * them. Opening, closing and selecting tabs and showing or removing status events are posted as
 * runnables to that Handler rather than done in place. Stop, next, previous and seek go out as
 * bundles to listener group 5, while play/pause starts a service intent. A long press on next or
 * previous posts a runnable after 100 ms, which the touch listener removes when the button is
 * released.
 */
package mp3.revolution.app.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

import mp3.revolution.app.R;
import mp3.revolution.app.ui.TabPagerAdapter;

/**
 * Controller for the player screen
 */
public class PlayerController implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	private AnimationDrawable animation;
	
	private ImageButton playPauseButton;
	private ImageButton stopButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	
	private TextView titleText;
	private TextView subtitleText;
	private TextView elapsedText;
	private TextView durationText;
	private SeekBar seekBar;
	
	/**
	 * Set by a long press so that the click following the release does not also skip a track;
	 * onClick clears them again.
	 */
	private boolean prevLongPressed = false;
	private boolean nextLongPressed = false;
	
	public TabHost tabHost;
	public ViewPager viewPager;
	public TabWidget tabWidget;
	public HorizontalScrollView tabScroller;
	public TabPagerAdapter tabAdapter;
	public LayoutInflater inflater;
	
	ProgressBar progressBar;
	public ArrayList items = new ArrayList();
	/**
	 * Holds string resource ids; showOngoingEvents turns each one into a line of text.
	 */
	public ArrayList ongoingEventIds = new ArrayList();
	public String selectedTag = null;
	public String lastTag = null;
	
	Handler handler = null;
	
	// Singleton class
	private static PlayerController instance;
	
	// Context reference
	Context context;
	
	// Posted on a long click of next or previous and removed again when the
	// button is released in the onTouch listener
	private Runnable nextRepeater = new FastForwardRunnable(this);
	private Runnable prevRepeater = new FastBackwardRunnable(this);
	
	/**
	 * seekPanel and controlsPanel are static and keep the views from the latest setupControls
	 * call.
	 */
	private static LinearLayout seekPanel;
	// Can be used to hide all controls at once
	static LinearLayout controlsPanel;
	
	// Shows currently ongoing events
	TextSwitcher ongoingSwitcher;
	
	// Reference to the hosting activity
	android.support.v4.app.FragmentActivity activity;
	
	/**
	 * new Handler() binds to the looper of the calling thread, so the thread that first calls init
	 * must have a looper, and every posted runnable runs there.
	 */
	private PlayerController(Context context)
	{
		this.handler = new Handler();
		this.context = context;
	}
	
	public static PlayerController getInstance()
	{
		return instance;
	}
	
	/**
	 * Later calls are ignored, so the first context is the one kept for string lookups and views.
	 */
	public static void init(Context context)
	{
		if(instance == null)
			instance = new PlayerController(context);
	}
	
	public void openTab(Class fragment, Long tabId, String label, Bundle args, boolean closable)
	{
		// Tab creation is deferred to the handler, so the tab does not exist yet when openTab
		// returns.
		handler.post(new AddTabRunnable(this, tabId, closable, label, fragment, args));
	}
	
	/**
	 * Returns the scroll offset that centres the current tab in the host: a tab at left 400 and
	 * width 100 in a 600-wide host gives 400 - 300 + 50 = 150. Any exception, such as views not
	 * set up yet, leaves 0, and negative results for tabs near the start are clamped to 0.
	 */
	final int getTabScrollPosition()
	{
		int result = 0;
		
		try
		{
			result =
			(
					tabWidget.getChildTabViewAt(tabHost.getCurrentTab()).getLeft()-
					((tabHost.getWidth()/2))+
					(tabWidget.getChildTabViewAt(tabHost.getCurrentTab()).getWidth()/2)
			);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(result < 0)
			result = 0;
		return result;
	}
	
	/**
	 * Must run before any tab method, because they use tabHost, tabWidget and the inflater set
	 * here.
	 */
	public void setupTabs(android.support.v4.app.FragmentActivity activity, TextSwitcher ongoingSwitcher, ProgressBar progressBar, TabHost tabHost, TabWidget tabWidget,
		HorizontalScrollView tabScroller, ViewPager viewPager)
	{
		// Setup controls
		this.activity = activity;
		this.tabHost = tabHost;
		this.tabWidget = tabWidget;
		this.viewPager = viewPager;
		this.progressBar = progressBar;
		this.ongoingSwitcher = ongoingSwitcher;
		this.ongoingSwitcher.setFactory(new TabLabelFactory(this));
		this.ongoingSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				this.activity, android.R.anim.fade_in));
		this.ongoingSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				this.activity, android.R.anim.fade_out));
		this.progressBar.setOnClickListener(new ControlsClickListener(this));
		
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.tabScroller = tabScroller;
		
		// setup() is required on a TabHost that is not inside a TabActivity, and it runs before
		// the adapter and the tab listener are attached.
		this.tabHost.setup();
		this.tabAdapter = new TabPagerAdapter(this.activity, this.tabHost, this.viewPager);
		
		this.tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}
	
	/**
	 * Each line is prepended, so the last id in the list appears first: ids [a, b] give "- b" then
	 * "- a". With exists false the switcher is shown with whatever text it already had. Either way
	 * a HideStatusTimer is started with 5000 and 1000.
	 */
	void showOngoingEvents(boolean exists)
	{
		String labels = "";
		
		if (exists)
		{
			for (Integer event : (ArrayList<Integer>)ongoingEventIds)
			{
				// trim below removes the newline that trails the last line.
				labels = "- " + this.context.getString(event) + "\n" + labels; 
			}
			
			this.ongoingSwitcher.setText("ongoing events:\n" + labels.trim());
		}
		
		this.ongoingSwitcher.setVisibility(View.VISIBLE);
		this.ongoingSwitcher.invalidate();
		new HideStatusTimer(this, 5000, 1000).start();
	}
	
	/**
	 * Must run before showNowPlaying, setPlaying, hideSeekBar or the show and hide controls
	 * methods, which use these views without null checks. Only next and previous get touch and
	 * long-click listeners as well as click listeners.
	 */
	public void setupControls(LinearLayout controlsPanel, LinearLayout seekPanel, TextView titleText, TextView elapsedText, TextView durationText,
		SeekBar seekBar, ImageButton playPauseButton, ImageButton nextButton, ImageButton prevButton, ImageButton stopButton, TextView subtitleText)
	{
		PlayerController.controlsPanel = controlsPanel;
		PlayerController.seekPanel = seekPanel;
		this.titleText = titleText;
		this.elapsedText = elapsedText;
		this.durationText = durationText;
		this.subtitleText = subtitleText;
		
		// Setup animation for seek bar
		ImageView thumbImage = new ImageView(this.context);
		// The drawable must be an animation list, or the cast to AnimationDrawable fails.
		thumbImage.setBackgroundResource(R.drawable.n);
		this.animation = (AnimationDrawable)thumbImage.getBackground();
		this.seekBar = seekBar;
		// The animated drawable becomes the seek thumb, so setPlaying's start and stop animate the
		// thumb.
		this.seekBar.setThumb(this.animation);
		this.playPauseButton = playPauseButton;
		this.stopButton = stopButton;
		this.nextButton = nextButton;
		this.prevButton = prevButton;
		this.playPauseButton.setOnClickListener(this);
		this.stopButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.prevButton.setOnClickListener(this);		
		this.nextButton.setOnTouchListener(this);
		this.prevButton.setOnTouchListener(this);
		this.nextButton.setOnLongClickListener(this);
		this.prevButton.setOnLongClickListener(this);
		this.seekBar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Posted to the handler, like closeTab, selectTabByTag and removeOngoingEvent.
	 */
	public void showEvent(Integer event)
	{
		handler.post(new ShowStatusRunnable(this, event));
	}
	
	public void closeTab(Long tabId, boolean triggerRemoval)
	{
		handler.post(new DeferredRemoval(this, tabId, triggerRemoval));
	}
	
	public void selectTabByTag(String tag)
	{
		handler.post(new TabSelector(this, tag));
	}
	
	/**
	 * All times are in milliseconds and the bar's max is the duration, so progress and buffer
	 * share one scale: a duration of 180000 with a position of 60000 puts the thumb one third
	 * along.
	 */
	public void showNowPlaying(String title, String subtitle, int duration, int positionMs, int bufferPositionMs)
	{
		this.subtitleText.setText(subtitle);
		this.titleText.setText(title);
		this.elapsedText.setText(MediaUtils.formatDuration(positionMs));
		this.durationText.setText(MediaUtils.formatDuration(duration));
		
		this.seekPanel.setVisibility(View.VISIBLE);
		this.seekBar.setVisibility(View.VISIBLE);
		this.seekBar.setMax(duration);
		this.seekBar.setProgress(positionMs);
		this.seekBar.setSecondaryProgress(bufferPositionMs);
	}
	
	/**
	 * hideSeek only matters when playback stops; starting playback never shows or hides the seek
	 * bar.
	 */
	public void setPlaying(boolean value, boolean hideSeek)
	{
		if (value)
		{
			this.playPauseButton.setImageResource(R.drawable.ic_media_pause);
			animation.start();;
		}
		else{
			this.playPauseButton.setImageResource(R.drawable.ic_media_play);
			animation.stop();
			
			if(hideSeek)
				this.hideSeekBar();
		}
	}
	
	public void hideSeekBar()
	{
		this.seekPanel.setVisibility(View.GONE);
		this.seekBar.setVisibility(View.GONE);
	}
	
	public void removeOngoingEvent(Integer event)
	{
		handler.post(new HideStatusRunnable(this, event));
	}
	
	/**
	 * Tabs built this way get a visible close button that closes tabId.
	 */
	View createTabView(String label, Long tabId)
	{
		View view = inflater.inflate(R.layout.e_t, null);
		
		((TextView)view.findViewById(R.id.tabsText)).setText(label);
		
		TextView closeButton = (TextView)view.findViewById(R.id.close);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new TabCloseListener(this, tabId));
		
		return view;
	}
	
	/**
	 * Same layout as createTabView, but the close view is left with the layout's own visibility
	 * and no listener.
	 */
	View createSimpleTabView(String label)
	{
		View view = inflater.inflate(R.layout.e_t, null);
		((TextView)view.findViewById(R.id.tabsText)).setText(label);
		
		return view;
	}
	
	public void showControls()
	{
		controlsPanel.setVisibility(View.VISIBLE);
	}
	
	public void hideControls()
	{
		controlsPanel.setVisibility(View.GONE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v)
	{
		// Check object equality here instead of switching on view ids
		if(v == this.playPauseButton)
			this.activity.startService(new Intent("mp3.revolution.app.player.action.TOGGLE_PLAYBACK"));
		else if(v == this.stopButton)
		{
			// Stop, next, previous and seek all reach listener group 5 as a bundle carrying an
			// ACTION string.
			Bundle bundle = new Bundle();
			bundle.putString("ACTION", "SONG_STOP");
			ListenerRegistry.notifyListeners(5, bundle);
		}
		else if(v == this.nextButton)
		{
			// A click that follows a long press is skipped once; the flag is reset either way.
			if(!nextLongPressed)
			{
				Bundle bundle = new Bundle();
				bundle.putString("ACTION", "SONG_PLAY_NEXT");
				ListenerRegistry.notifyListeners(5, bundle);
			}
			nextLongPressed = false;
		}
		else if(v == this.prevButton)
		{
			if(!prevLongPressed)
			{
				Bundle bundle = new Bundle();
				bundle.putString("ACTION", "SONG_PLAY_PREVIOUS");
				ListenerRegistry.notifyListeners(5, bundle);
			}
			prevLongPressed = false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onLongClick(View v)
	{
		// Returns false, so releasing the button still leads to onClick, which uses the flag to
		// skip the usual next or previous action.
		if(v == nextButton)
		{
			this.nextLongPressed = true;
			// The repeater first runs 100 ms after the long press.
			this.handler.postDelayed(nextRepeater, 100);
		}
		else if(v == prevButton)
		{
			this.prevLongPressed = true;
			this.handler.postDelayed(prevRepeater, 100);
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		
		// Only user drags send a seek; progress set by showNowPlaying has fromUser false and sends
		// nothing.
		if(fromUser)
		{
			Bundle bundle = new Bundle();
			bundle.putString("ACTION", "SONG_SEEKTO");
			// Equal to the progress argument here, in the milliseconds that showNowPlaying put on
			// the bar.
			bundle.putInt("SEEKPOSITION", seekBar.getProgress());
			ListenerRegistry.notifyListeners(5, bundle);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only ACTION_UP removes the pending repeater; other touch actions pass through untouched.
		if(v == this.prevButton)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_UP:
					if(prevLongPressed)
						handler.removeCallbacks(prevRepeater);
					break;
			}
		}
		else if(v == this.nextButton)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_UP:
					if(nextLongPressed)
						handler.removeCallbacks(nextRepeater);
					break;
			}
		}
		// Returns false so the buttons still get their normal click and long-click handling.
		return false;
	}
}
