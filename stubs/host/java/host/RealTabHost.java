package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: Robolectric replaces TabHost with a fake that never puts the tab indicators into
 * the TabWidget. This shadow declares no method, so the real TabHost runs, as on a device.
 * Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

  /** The same for TabHost.TabSpec, whose fake keeps the indicator to itself. */
  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {
  }
}
