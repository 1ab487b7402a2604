/*
 * Starts MainActivity under Robolectric and checks that the tab widget holds exactly four tabs.
 * Their titles, read from each tab's R.id.tabsText view, must be Welcome, Search, Player and
 * Downloads in that order, and the play/pause button must exist.
 */
package mp3.revolution.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp3.revolution.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startShowsFourTabsAndControls() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs the main-looper messages posted during setup, so the tabs and controls exist before
    // they are checked.
    shadowOf(Looper.getMainLooper()).idle();
    TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
    assertEquals(4, tabs.getTabCount());
    String[] titles = {"Welcome", "Search", "Player", "Downloads"};
    for (int i = 0; i < 4; i++) {
      assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText().toString());
    }
    assertNotNull(activity.findViewById(R.id.playPauseButton));
  }
}
