/*
 * Button handler that dismisses its SettingsDialog, then starts the system wireless settings
 * screen through the context the dialog stored.
 */
package mp3.revolution.app.network;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class WirelessSettingsClickListener implements View.OnClickListener {
	final SettingsDialog dialog;
	
	WirelessSettingsClickListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		dialog.context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
	
}
