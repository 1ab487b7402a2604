/*
 * Seek bar listener that turns each progress change into a search limit, saves it in AppSettings
 * and posts a label update.
 */
package mp3.revolution.app.search;

import android.widget.SeekBar;
import android.widget.TextView;

import mp3.revolution.app.feedback.AppSettings;

class SearchLimitListener implements SeekBar.OnSeekBarChangeListener {
  final SettingsFragment parent;
  final TextView label;
  
  SearchLimitListener(SettingsFragment parent,TextView label) {
    this.parent = parent;
    this.label=label;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Progress is offset by 30, so progress 0 stores 30 and progress 20 stores 50;
    // SettingsFragment subtracts the same 30 when it restores the bar.
    int value=30+progress;
    // Saved on every change, including changes made from code, not only when a touch ends.
    AppSettings.getInstance().putInt(AppSettings.searchLimitLabel, value);
    label.post(new SearchLimitLabelUpdater(this, value));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
