/*
 * Builds the about screen from one cached root view. That view holds a WebView filled with HTML
 * produced at runtime by Base64Util, plus four buttons whose clicks onClick handles. onCreate
 * makes this fragment the callback of a DetachableResultReceiver, wrapped in a ReceiverEntry that
 * ListenerRegistry holds between onStart and onStop. onResult hands each result to the fragment's
 * Handler as an ImageRefreshRunnable. The feedback button's two choices are handled by
 * FeedbackEmailListener and FeedbackFormListener, which both get the dialog so they can close it.
 */
package mp3.revolution.app.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.Base64Util;
import mp3.revolution.app.feedback.DetachableResultReceiver;
import mp3.revolution.app.feedback.LongConstants;
import mp3.revolution.app.feedback.MessageDialog;
import mp3.revolution.app.feedback.PlayerController;
import mp3.revolution.app.feedback.RatePromptDialog;
import mp3.revolution.app.feedback.ListenerRegistry;
import mp3.revolution.app.feedback.ReceiverEntry;
import mp3.revolution.app.feedback.ResultCallback;

/* About screen: send feedback by email or an in-app form, rate the application or open the settings.
 */
public class AboutFragment extends Fragment implements View.OnClickListener, ResultCallback {

	/**
	 * Base URL for loadDataWithBaseURL, which becomes the page URL of the inline HTML, so relative
	 * links and scripts in it resolve against this value.
	 */
	private static final String WEBVIEW_REFERRER = "http://fake.com";

	/**
	 * Assigned only on the first onCreateView; onClick compares the clicked view against these
	 * references to pick an action.
	 */
	private Button likeUsButton;
	private Button feedbackButton;
	private Button rateUsButton;
	private Button prefsButton;

	/**
	 * Inflated once and reused by later onCreateView calls; null means the layout has not been
	 * built yet.
	 */
	private View rootView = null;

	/**
	 * Set in onAttach and again in onCreate; onAttach runs earlier in the fragment lifecycle, so
	 * both store the same host.
	 */
	private Activity activity;
	/**
	 * Created in onCreate on the main thread's looper; onResult posts through it.
	 */
	private Handler handler = null;
	/**
	 * Pairs the receiver with 1; the same object is added in onStart and removed in onStop, so the
	 * registry always sees a matching pair.
	 */
	private ReceiverEntry registration;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		handler = new Handler();

		// The receiver gets its own Handler, so its callbacks are delivered on the thread that ran
		// onCreate, and setCallback routes them to this fragment's onResult.
		DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
		receiver.setCallback(this);
		registration = new ReceiverEntry(receiver, 1);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated only on the first call; later calls reuse the cached view instead
		// of building a new one.
		if (this.rootView == null) {

			this.rootView = inflater.inflate(R.layout.f_w, container, false);

			WebView plusOneWebView = (WebView) this.rootView.findViewById(R.id.plusOneButton);

			String htmlString = null;

			// Any failure while configuring or loading the WebView is only printed, so the buttons
			// below are still wired up.
			try {

				// JavaScript must be enabled for scripts in the loaded HTML to run, and automatic
				// window opening lets them open windows without a user gesture.
				plusOneWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				plusOneWebView.getSettings().setJavaScriptEnabled(true);
				plusOneWebView.getSettings().setSavePassword(true);

				plusOneWebView.setHorizontalScrollBarEnabled(false);
				plusOneWebView.setVerticalScrollBarEnabled(false);

				htmlString = Base64Util.decodeString("GVm14V1YyRXlTWGROVldoVVlrZG9jbFJYTVZOaU1WbDNWMnQwYWsxWGVIcFpWVlUxWVVkS1ZtSkVXbFpXZWtVd1ZUSjRTbVZYVVhwYVJtaHBVakEwTUZaR1ZtdFdNV1JYVW01U2JGSnJXbGRVVldoRFRXeGtjbFp0T1ZaTmJFWXpWREZvUTFWR1RrZGpTRVpWVmpOTmVGcEhlR3RqTVd0NllVZG9VMWRIWjNkV1JFWnZZekZzV0Zac1ZtbFNhM0JoVkZkd1FrMVdiRlZUYkU1WVVteEtlRlZYZEhkaFIwWnpVMnhDVmxaRmNETlVhMlJLWlVkT1IyRkdUbWxYUmtwVFZqSTFkMUV4VWtkV2ExcGFUVEpvY0ZWcVJrdFRWbFp6V2tkMGFGSnRVa2hWTWpWUFYyMUtTR0ZGVW1GV2JWSkxXbGQ0UjFaWFNrWmpSMnhYVW14d01sWXhaRFJoTVZwMFVteGFhVkpYYUZaWmJYaDNZMFpzZEdWRmRHcE5WM2d3Vkd4YVMxVkdXbGhsU0d4VlZteHdTRlpITVZkV2JFNXpWV3hvYVZJeWFHOVhhMk40VXpGT1YxZHVSbEppVjJoWVdsY3hNMlZHVlhoV2JYUmFWakZLTUZaSE5VTlZiVVYzWTBoQ1dtSkdjRXhVYkZwelkxWk9kVlJ0YUU1U00yZzBWa2QwVmsxV1NraFNibFpvVWtWS1dWbHJaRzlXUm14V1ZtNU9WRkl3Y0VaVlZ6RkhWakpXY2xkWWNGaFdSV3d6Vkd4a1VtVkdSbk5WYkZKcFYwWktiMVpxUWxaTlYwNVhZVE5zVGxkRk5YSlVWM2hMVTFac2NtRkhSbWhXTUZwWFdXdGpNVmRHV2taaGVrWmhVbTFTVkZVd1dtRmtWbHAwWkVaT1UxSlZjRE5XYkZwcVpVWlplVkp1VWxSWFIzaFBWbXBPYjFNeFZuRlJiR1JwWWtkME0xZHJWbXRpUmxsNFUydFdWbFo2Vm1oWFZtUkhWbXhPV1ZwR2NGZFdNVXBZVmpKd1MxTXhaRmRTYkd4cVVteHdjRlp0ZUhOT1ZtUllZMFYwVDFKVVJsbFdWM1J2WVZaT1IyTklRbHBXYkVwVVdUQmFWMU5HYTNwYVJsSk9WbFZ3U2xaR1dtdE9SMFY0VTFoa1YySlVWbUZXYlRGdlZrWnNjbHBGZEZoV2Exb3hXV3RrYzFSck1VWldWRVpXVFZkT05GbDZTbE5TTWtwSFlVZEdVMDB5YUV4WFZscFhVekpPVjJKSVJsUldSVnBQVlcwMVExZFdVbk5WYTA1V1ZteFdNMWt3YUdGWlZrcFlZVVpTWVZKRlJURlpNRlUxVTFaa2RHSkdaRTVTYlRoNFZqRmFVMU14V1hkTlZWcHNVMFpLVkZsdGVHRmhSbFYzVm01a1RtSkhlRmhYYTFwTFlURmFkR1JFVmxWTlYyaFVWa1pWZDJReFRsbGhSbWhYWld0VmQxZFVRbXRVYlZaWFlqTndXR0pYYUZoYVYzUmhaR3haZVdORmRGZE5iRnA1V2tST2IxVnRSWGRqUms1WFlrWmFhRlZVUmxabGJVNUlUMWQwVjAxSGR6QldiR014VlRGYVYxZHNiR2hTVjFKaFZteGFTMU5HY0VWVGJFNVhWbXMxZUZadGVHdGhWbHBaVVZoc1YxWXpRbEJhUkVwTFZtczFWMWRzUWxoVFJVcDZWbGQwWVZadFZsZFdiR1JZWWtkU1YxWnRlRmRPVmxsNVRWUlNhRTFYVWtkV01uUjNWMjFHY2xKWWFGcE5SMUpRVldwR1MxWldTbk5YYld4cFZrZDBObFpzV21GV2F6VlhWVmhvVkdKck5WZFpiRlpoVm14V2NWRnVUazlpUmtwNFZUSjRUMVpzU25KalJXeFhVak5TVEZscldscGxWMFpGVTJ4b2FWWkdXbFZXVjNoaFZUQTFjMU51VWxOaVZWcFBWVzAxUTFWV1pGZFhiRnBPVm14YWVsWkhlR0ZoTWxaelUyNUdWbUpHU25wVWExcGFaVVpXZEdSSGNFNWlSVmt4VmtSR1YxTXlTa2hUYkdScVVrWktXRmxzVWtkVFJscFZVbXhrVkZKc1NuaFZWekZIVkcxR05sRnFXbGRoYTBwVVZYcEJNVk5HVm5KYVJrNW9UVlZ3VUZkV1pEUlpWMUp6WWtoU2ExTklRazlXYWtKM1pXeFJlRnBIUm1sU01IQmFWMnRTVDFaVk1WZFhhMlJoVW0xU1VGVXdWVEZYUlRWV1kwZG9hR0pGY0ZGV1ZsSkxaREExUmsxVmFGTmlSM2hYV1cxek1XRkdXbkpWYkVwUFVteEtSbFpIZUU5aGJFbDRVMnRzWVZaWFVUQldWbHAzVG14R2NtVkdXbE5XTW1oUlYxWmplRlF5VWtoVGEyeGhVak5TVTFSVlZuTk5NV1J6VjIwNVVrMXJjRWhWVjNoVFZrZEdjbE50YUZkTlIxSjFXa1JHVTFKV1RuVmFSMmhUVFZWdmQxWlhNREZrTVdSeVRVaGthbE5IVW1GVVZXUnZWVEZzVjFkclRtbGhla1pIV2tWV05GVXdNVmhQVkZKWVZucENORlpFUVhoVFJrcHpZVVpDV0ZKc2NFNVdWbEpMVFVkS2MyTkdiRnBOTWxKVlZGZDRTMDFHVm5ST1dFNVVZa1UxUjFVeWNFdFdSbHBYVW1wT1dHRnJXak5WTUZVMVYwZE9TR1JHWkd4aE1YQTJWakZqZDAxV1ZuUlZiR1JvVFROQ1ZWbHNhRzlaVmxsM1YydDBhazFXV25wWGExSlRZVlpKZDJOR2JGZGlWRlpZV1ZSR1JtVldjRWxXYkhCc1lUTkNVVmRzV210U01XUlhVbTVHVW1FelVuTldhazVPWld4VmVGWnRPVkpOYkVwNVdsVm9WMVp0Um5OWGJrWldZV3RhV0ZsdGVGZFNNVkp5VTIxc2FWWnJjRXBXYlRGM1ZUSkZlRkpxV21sVFIyaFpWbTB4YjJGR2JGWmFSVFZzVm14S01WbHJaRzlYUmtwV1lrUk9WazFxVmpOYVYzaDJaVlpTY21GR1FsUlNiSEJvVm1wQ1ZrMUZNVmRpU0ZKT1ZsUldhRlJXVmt0V1ZsWllZMFZPYUdKVmNIcFdNalZQVmxVd2VWUnFUbFpsYTNCUVZUQlZOVk5XV25SalJUVk9VMFZLTkZaVVJsZFZiVkY0WWpOa2FVMHllRzlWYTFaTFkyeFZkMVpyZEU5aVJrWTFXVmh3VTJFeVNraGxSbkJXVm5wV1JGbFhNVmRXVmxwMVZteHdhR0V5YzNoWFZ6QjRVekZPUjFkc2JGZGlTRUpQV1ZjeE0yUXhXa1pWYTNSclRXeGFlVnBFVG5kVmJVcHlUbGhLVjAxR1ZYaFVWM2h6WkVVeFYxZHRkRmROUm05NFZtdGFhazFXVmtoVmFscFNZVE5vYUZWdWNFZFRSbkJYVm01T1ZGWnNTbGxYYTFwSFZtc3hSbU5JYkZoV00wSk1Wa1JCZUZkR1RuTmhSbVJwWWtad2VWWldhSGRXTWxKWFdraE9hRkpyTlZSWmJGWjNVMVphZEU1V1RscFdiRzh5Vm14b2ExZHRWbkpUYTNoVllrWndhRlV3V2t0a1JUVlhWbTFzVjFadE9UTldha28wVkRKS2RGTnVVbFZYUjNoV1dXMHhOR0l4V1hkV2EzQnJUVlUxTVZscmFFOVhiVVkyVW10b1ZWWldTbkpWTW5oUFVtc3hWVkpzY0U1U01VcEpWMnhhWVdReFpFWk9WbFpTWWtaYWNGWnJaRFJsVmxsNVpVVTFUbFl3TlVsVk1qVlhWbGRLV1dGSVJscGlXR2hNVld0YWEyTXhjRWhTYlhScFZsUlZkMVp0ZUdwT1YwWnpVMnBhYUZOSVFsVldiR1J2VkRGcmQxWlVWazVOUkVaSFdrVmplRlpyTVhWVmFrcFdaV3RhVkZwWGVGTmpiRkoxVW0xMFRrMVlRbmhXUm1SNlRWVTFWMkpHWkdoU1ZUVlBWVzEwUzJSV1VsWldha0pXVm10Wk1sbHJhR0ZYUjBwSVZXdG9XbFpGV2tSWmJYTjRVbTFTUjFKc1RrNVRSVVkxVm1wS01HSXlUbk5pTTJ4VlYwaENWMWxYZUdGalJsWnhVbXhhVDFack5WbFViRnBQWVZaSmVGZHJjRmRXYldoVVZqSjRXbVZ0UmtsYVJtaG9ZVEowTTFaSE1UUmpiVlpYVjI1V1YySllVbFJVVmxwMlRWWmFTV05GZEZSTmExcElXVlJPYzJFeFNqWldia1phWWtaS2VWcFZXbk5rUlRGWFUyMTBVMkpZVVRGV1JFWnZWREpHVmsxSVpHaGxhM0JWVm14Vk1WUXhjRmhqTTJoVFZteEtXbGRyVlRGaVIwVjNWbGh3VmsxWFVqSlVWVnBUWTJ4U2RWSnRlRk5OTVVwMlZtcENZV015U25OaVJGcFZZa1UxVUZacVFuZFRWbHB6Vlc1T1ZHSlZjREJXVnpWclYwZEZlV0ZHVWxwaGEwVXhXVEZhUzFkV2NFWk9WbEpUVmxkME0xWnJhSGRUTWtsNVUydG9VMkpIYUdoVmJuQnpZMnhXY2xsNlZrOVNiRXBYVmxkMFQyRXdNWE5YYTFwaFVsZG9WRll5ZUd0U2JVNUpWbXh3VjJKVk1UTldSekY2WlVaT1YxSnVSbFpoTTBKVVZGVmFjMDVHWkhKV2JYQlBVbFJTTlZaWGRHOVdNa1p6VTI1S1ZsZElRa2haYWtaelkyeHdTVlJ0YkdsV1dFSTBWMVJDYjFReGJGZFhXR2hwVFRKU1ZsUlVTalJUTVU0MlVtdE9WRkpzV2pGVlZ6RXdZVVphVm1OSWFGaFdNMUp5VldwS1YyUkdVbkZYYXpWVFRXNW9iMWRzV2xOU01EQjRZa2hLYUZKdFVuTlpiRlp6VGxaU2MxcEVVbFJpVlZwWFZXMHdNVmRIUlhsVmEyaFZWbFp3ZWxaclZYaFhSVGxZWTBkc1YySklRWGRXYkZaaFZERk5lVk5ZYkZaaE1uaFhXVzB4VTJOV2NGaE5SRlpPWWtaS1JsVXhhRzloUmtsM1RsUkNZVkpYVVRCWlZFWkhUbXhhZEU5V2NHbFdSVnBWVjJ4YWExTnRWbGhUYTJoclVsUkdjRlpzVWxabFZtUllaVVUxVDFZd1ZqUlpNRnB6Vm0xS1dHRkhPVmRoYXpWMlZHMTRWMUpXVG5WVWJXaE9WbFZ3V2xaR1dtOWhNVkowVm14V1YyRnNXbGxaYTJSdllVWndTRTFWZEZSV2JIQjRWVmN4YjFZeVZuUmtNMmhYVWxkT05GVnFTbEpsVmxKeVZXeFNWazB4U2xOV1ZtaDNZekpPYzJKR1pHaFNia0pOVkZaV1MxSldVWGhhUkVKb1VtMVNTRmxVVGt0Vk1VcHlWMnBLVlUxR1dYcGFWbHBQWkZaa2RGSnNVbE5OTURVMVZsZDBZVkl5VW5KUFZWcHJUVEo0YjFWclZrdGpSbHB4Vkcxd2FscDZNRGs9");

				// Loads the string as text/html in UTF-8, with WEBVIEW_REFERRER as the base URL
				// and no history URL.
				plusOneWebView.loadDataWithBaseURL(WEBVIEW_REFERRER, htmlString, "text/html", "utf-8", null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The buttons are looked up only on first inflation; the fields keep these references
			// for onClick.
			likeUsButton = (Button) rootView.findViewById(R.id.btnLikeUs);
			feedbackButton = (Button) rootView.findViewById(R.id.btnFeedback);
			rateUsButton = (Button) rootView.findViewById(R.id.btnRateUs);
			prefsButton = (Button) rootView.findViewById(R.id.btnPrefs);

			likeUsButton.setOnClickListener(this);
			feedbackButton.setOnClickListener(this);
			rateUsButton.setOnClickListener(this);
			prefsButton.setOnClickListener(this);

		} else {
			// A cached view may still be attached to an earlier container, and a View can have
			// only one parent, so it must be detached before it is returned to be added again.
			ViewGroup parent;
			// If the view has no parent, getParent returns null and removeView throws a
			// NullPointerException; the catch swallows it, so an unattached view is returned as
			// is.
			try {
				parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rootView;

	}

	@Override
	public void onClick(View v) {

		// Each branch matches the clicked view against the stored buttons, and a view that matches
		// none of them does nothing.
		if (v.equals(likeUsButton)) {

			try {
				// The target URI comes from Base64Util at runtime and opens in whatever activity
				// handles ACTION_VIEW for it; if no handler exists, the exception is caught and
				// printed.
				Uri uri = Uri.parse(Base64Util.decodeString("7Vm1wR1lWWXlTWGhXV0dST1ZsZG9WbGxVU2pSV2JGcHlWMjVrVldKSVFsaFdWelZMWWtkS1NWRnJXbGRTZWtZeldWUkdZV1JXUm5GUmJGcHBWa1ZaZWxZeFdtRlhiVkY1Vkd0V1ZHSklRbTlaVkU1Q1RXeGtjbGR0Um1waVZscFhWREZhYzFadFJqWlNhemxhVmpOU1lWcFhlR0ZTTVZaeVdrWlNUbFpZUWpaV2Fra3hVekZXUjFkc1ZsTmlSMmhZV1d4b2IxUkdWalpTYlVaVFZtdGFWbFZ0TVc5Vk1ERkZWbXQwVjFac2NGTmFSRVpEVld4Q1ZVMUVNRDA9"));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v.equals(feedbackButton)) {

			// Both choices share one dialog: the positive button starts the email route and the
			// negative button starts the in-app form.
			final MessageDialog dialog = new MessageDialog(v.getContext());

			dialog.setInterceptKeys(false);
			dialog.setTitleText("Choose a method to send us feedback");

			dialog.setPositiveButton("Email", new FeedbackEmailListener(this, dialog));

			dialog.setNegativeButton("In-app form", new FeedbackFormListener(this, dialog));
			dialog.show();

		} else if (v.equals(rateUsButton)) {

			new RatePromptDialog(v.getContext(), null).show();

		} else if (v.equals(prefsButton)) {
			// Opens SettingsFragment as a tab keyed by LongConstants.four with the localized
			// settings title, then selects it by the same key in string form, so both calls must
			// agree on that tag.
			PlayerController.getInstance().openTab(SettingsFragment.class, LongConstants.four, v.getContext().getString(R.string.tab_settings), null, true);
			PlayerController.getInstance().selectTabByTag(LongConstants.four.toString());
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Added here and removed in onStop with the same entry, so the registration spans only the
		// started part of the lifecycle.
		ListenerRegistry.addListener(registration);
	}

	@Override
	public void onStop() {
		super.onStop();
		ListenerRegistry.removeListener(registration);
	}
	
	@Override
	public void onResult(int resultCode, Bundle resultData) {
		// getActivity() returns null once the fragment is detached, so results that arrive then
		// are dropped.
		if (getActivity() == null) {
			return;
		}

		// The result is not handled here; it is posted to the fragment's Handler and runs later on
		// that handler's thread.
		handler.post(new ImageRefreshRunnable(this, resultData));
	}
}
