package host;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mp3.revolution.app.update.MainActivity;

/**
 * The start command (not part of the test run; its name matches none of surefire's patterns):
 *   mvn -B -q test -Dtest=host.AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * starts MainActivity as a user would, on a phone-sized screen with the host's stand-ins, prints
 * the texts the screen shows and writes target/screen.png of the window and target/dialog.png of
 * a showing dialog; then the same for the Player tab (target/player.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

  @Before
  public void setUp() throws IOException {
    Host.install();
  }

  @After
  public void tearDown() {
    Host.shutdown();
  }

  @Test
  public void start() throws IOException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Host.settle(300);
    System.out.println("== Screen");
    save(activity.getWindow().getDecorView(), "target/screen.png");
    print(activity.getWindow().getDecorView());
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("== Dialog");
      save(dialog.getWindow().getDecorView(), "target/dialog.png");
      print(dialog.getWindow().getDecorView());
    }
    // The player controls show on the Player tab (on the others only with the music player setting).
    ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
    Host.settle(1000);
    System.out.println("== Player tab");
    save(activity.getWindow().getDecorView(), "target/player.png");
    print(activity.getWindow().getDecorView());
  }

  /** The texts of the text views and buttons visible in the window, in layout order. */
  private static void print(View view) {
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  /**
   * Draws the window into a PNG. Robolectric's windows have no surface, so this is also the frame
   * in which scrolls (the pager's page change) complete, as on a display: save before print.
   */
  private static void save(View view, String path) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    new File(path).getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Wrote " + path + " (" + view.getWidth() + "x" + view.getHeight() + ")");
  }
}
