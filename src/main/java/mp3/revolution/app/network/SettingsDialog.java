/*
 * Shows a no-title dialog from the d_m layout whose buttonConnect button opens the system wireless
 * settings.
 */
package mp3.revolution.app.network;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import mp3.revolution.app.R;

public class SettingsDialog extends Dialog {

	/**
	 * Kept so WirelessSettingsClickListener can start the settings activity after dismissing the
	 * dialog.
	 */
	final Context context;

	public SettingsDialog(final Context context) {
		super(context);
		this.context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_m);
		Button connectButton = (Button)findViewById(R.id.buttonConnect);
		connectButton.setOnClickListener(new WirelessSettingsClickListener(this));
	}
}
