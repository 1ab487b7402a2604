/*
 * Keeps the app's private SharedPreferences behind a process-wide singleton and caches translated
 * setting labels in static strings. init must run once with a Context before getInstance returns
 * anything but null, and later init calls are ignored, so the first context is the one kept. Each
 * put writes through one shared editor and commits at once. Each get returns the given default
 * when the read throws.
 */
package mp3.revolution.app.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import mp3.revolution.app.R;

/**
 * Contains the app's settings
 */
public class AppSettings
{
	private SharedPreferences prefs;
	private static AppSettings instance;
	/**
	 * One editor reused by every put method; since each put commits straight away, values are
	 * never batched across calls.
	 */
	private SharedPreferences.Editor prefsEditor;
	private static Context appContext;
	
	// Use this to avoid having to load translations this way
	public static String 
		adHintLabel,
		askLeaveAppLabel,
		createArtistSubfolderLabel,
    	downloadCountLabel,
    	downloadFolderLabel,
    	leaveAppLabel,
    	fullScreenLabel,
    	musicPlayerLabel,
    	playerDialogLabel,
    	playerSearchBarAtBottomLabel,
    	putAdsLabel,
    	rateAppLabel,
    	searchBarAtBottomLabel,
    	searchCoverArtLabel,
    	searchDialogLabel,
    	searchFileSizeLabel,
    	searchImagesLabel,
    	searchLimitLabel,
    	termsAgreedLabel;
	
	/**
	 * Every label is loaded here, so the static label fields stay null until init has run.
	 */
	private AppSettings(Context context)
	{
		AppSettings.appContext = context;
		// The file is named after the package, and MODE_PRIVATE keeps it readable only by this
		// app.
		prefs = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		rateAppLabel = appContext.getString(R.string.settings_rateapp);
		downloadCountLabel = appContext.getString(R.string.download_count);
		downloadFolderLabel = appContext.getString(R.string.settings_DownloadFolder);
		askLeaveAppLabel = appContext.getString(R.string.settings_AskLeaveAppWithC);
		leaveAppLabel = appContext.getString(R.string.settings_LeaveAppWithC);
		searchLimitLabel = appContext.getString(R.string.settings_SearchLimit);
		fullScreenLabel = appContext.getString(R.string.settings_FullScreen);
		musicPlayerLabel = appContext.getString(R.string.settings_MusicPlayer);
		searchBarAtBottomLabel = appContext.getString(R.string.settings_SearchBarAtBottom);
		searchFileSizeLabel = appContext.getString(R.string.settings_SearchFileSize);
		searchCoverArtLabel = appContext.getString(R.string.settings_SearchCoverArt);
		playerSearchBarAtBottomLabel = appContext.getString(R.string.settings_PlayerSearchBarAtBottom);
		createArtistSubfolderLabel = appContext.getString(R.string.settings_CreateArtistSubfolder);
		termsAgreedLabel = appContext.getString(R.string.dialog_TermsAgreed);
		searchImagesLabel = appContext.getString(R.string.settings_SearchImages);
		adHintLabel = appContext.getString(R.string.dialog_AdHint);
		searchDialogLabel = appContext.getString(R.string.dialog_Search);
		playerDialogLabel = appContext.getString(R.string.dialog_Player);
		putAdsLabel = appContext.getString(R.string.settings_PutAds);
	}
	
	/**
	 * Returns null until init has been called.
	 */
	public static AppSettings getInstance()
	{
		return instance;
	}
	
	public static void init(Context context)
	{	
		// A second init with another context does nothing; the first context stays stored.
		if(instance == null)
			instance = new AppSettings(context);
	}
	
	public void putInt(String key, int value)
	{
		try
		{
			prefsEditor.putInt(key, value);
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored.
			prefsEditor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void putBoolean(String key, Boolean value)
	{
		try
		{
			// A null value fails when it is unboxed here; the catch swallows that and nothing is
			// stored.
			prefsEditor.putBoolean(key, value);
			prefsEditor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void putString(String key, String value)
	{
		try
		{
			prefsEditor.putString(key, value);
			prefsEditor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public int getInt(String key, int def)
	{
		int result = def;
		
		try
		{
			// A key that holds a non-int value makes getInt throw, and the catch then leaves def
			// as the result.
			result = prefs.getInt(key, def);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public String getString(String key, String def)
	{
		String result = def;
		
		try
		{
			result = prefs.getString(key, def);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean getBoolean(String key, Boolean def)
	{
		// def is unboxed outside the try, so a null def throws straight to the caller.
		boolean result = def;
		
		try
		{
			result = prefs.getBoolean(key, def);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
