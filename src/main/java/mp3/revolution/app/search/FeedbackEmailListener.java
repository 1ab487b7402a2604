/*
 * Handles the Email choice of the feedback dialog. It builds an ACTION_SEND intent with one
 * recipient, a subject naming the app and its version, and a body prefilled with locale, system
 * property, build and device fields. It then shows an app chooser and closes the dialog.
 */
package mp3.revolution.app.search;

import android.content.Intent;
import android.view.View;

import java.util.Locale;

import mp3.revolution.app.AppInfo;
import mp3.revolution.app.feedback.Base64Util;
import mp3.revolution.app.feedback.MessageDialog;

class FeedbackEmailListener implements View.OnClickListener {
	
	final MessageDialog dialog;
	final AboutFragment fragment;
	
	FeedbackEmailListener(AboutFragment fragment, MessageDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		// EXTRA_EMAIL takes a String array; its single recipient comes from Base64Util at runtime.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Base64Util.decodeString("CYVM1c2FXdGxMbTExYzJsakxtRndjRUJuYldGcGJDNWpiMjA9") });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + AppInfo.appName + " " + String.valueOf(AppInfo.appVersion));
		// The body is key=value lines: the first two are left empty for the user to fill in, and
		// the rest join keys produced at runtime to values from Locale, System.getProperty and
		// android.os.Build.
		intent.putExtra(Intent.EXTRA_TEXT, 
				"Type of error=\n" +
				"Which action did you before=\n" +
				Base64Util.decodeString("7Vm1wR2EwMUhSbkpPVm1oVFltczFjRlZ0TVc5ak1WWnhWRzF3VUZWVU1Eaz0=") + "=" + Locale.getDefault().toString() + "\n" +
				Base64Util.decodeString("3WWpOTlBRPT0=") + "=" + System.getProperty(Base64Util.decodeString("GVmpGa2QxUXhVblJWYkdoV1lteEtXRmx0TVRSalZsSllUVlJTVG1KSGVEQlhXSEJ6VlZaV1ZVMUVhejA9")) + 
				"(" + android.os.Build.VERSION.INCREMENTAL + ")\n" +
				Base64Util.decodeString("CWVhCcA==") + "=" + String.valueOf(android.os.Build.VERSION.SDK_INT) + "\n" +
				Base64Util.decodeString("7Vm0xd1MwMUhSWGhYV0dST1YwWktWRmxyWkc5V2JHeHpZVWR3VUZWVU1Eaz0=") + "=" + android.os.Build.DEVICE + "\n" +
				Base64Util.decodeString("6VmpGa05HRnJOVmhTV0docVVtMW9jbHBYY0VKUFVUMDk=") + "=" + android.os.Build.MODEL + "("+android.os.Build.PRODUCT+")");

		// createChooser asks the user to pick a mail app each time, and the dialog is dismissed
		// only after the chooser has been started.
		v.getContext().startActivity(Intent.createChooser(intent, "Send mail with..."));

		dialog.dismiss();
	}
	
}
