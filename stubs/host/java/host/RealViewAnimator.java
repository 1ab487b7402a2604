package host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: Robolectric's ViewAnimator fake keeps the shown child in a field of its own, which
 * the real ViewSwitcher.getNextView does not read, so TextSwitcher.setText writes into the shown
 * view and then shows the other one. This shadow declares no method, so the real ViewAnimator runs,
 * as on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
