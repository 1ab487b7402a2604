package host;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host stand-in: Robolectric refuses every implicit service intent, while Android refuses them only
 * for apps that target API 21 or later and lets older ones (this app targets 19) start services by
 * action with a warning. This shadow does as Android does; the rest of ShadowContextImpl stays.
 * Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceIntents extends ShadowContextImpl {
  @RealObject private Context context;

  @Implementation
  @Override
  protected void validateServiceIntent(Intent service) {
    if (service.getComponent() == null && service.getPackage() == null) {
      if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
        throw new IllegalArgumentException("Service Intent must be explicit: " + service);
      }
      Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
    }
  }
}
