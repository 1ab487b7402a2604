/*
 * Checks the About tab's link, the feedback choice dialog, the in-app feedback form and the rate
 * prompt under Robolectric. The feedback package is instrumented so that SentFeedback can shadow
 * FeedbackSender.run: it runs the real method through a @Direct reflector and then records the
 * sender, which lets sendForm wait for the post to finish and lets tests read what was sent by
 * reflection. Each test sets AppSettings before building MainActivity. The rate prompt's
 * reappearance is timed by moving the main looper clock.
 */
package mp3.revolution.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import mp3.revolution.app.R;
import mp3.revolution.app.feedback.AppSettings;
import mp3.revolution.app.feedback.RatePromptDialog;
import mp3.revolution.app.update.MainActivity;

/**
 * Robolectric applies shadows only to instrumented classes, so the app's feedback package has to
 * be listed for SentFeedback to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mp3.revolution.app.feedback", shadows = AboutJobTest.SentFeedback.class)
public class AboutJobTest {
  /** Keeps the FeedbackSender whose real run() (a post to the hidden address) has ended. */
  @Implements(className = "mp3.revolution.app.feedback.FeedbackSender", isInAndroidSdk = false)
  public static class SentFeedback {
    /**
     * Volatile because the test thread polls it in sendForm while run may be on another thread.
     */
    static volatile Object sent;
    /**
     * Robolectric injects the FeedbackSender instance whose run() is being shadowed.
     */
    @RealObject Object sender;

    @Implementation
    protected void run() {
      // @Direct calls the real run(), bypassing this shadow instead of recursing into it.
      reflector(Sender.class, sender).run();
      // Set only after the real run returns, so a non-null value means the run is over.
      sent = sender;
    }

    @ForType(className = "mp3.revolution.app.feedback.FeedbackSender")
    interface Sender {
      @Direct void run();
    }
  }

  /**
   * Runs every task already due on the main looper without moving its clock.
   */
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  static Dialog latest() { return ShadowDialog.getLatestDialog(); }
  static void click(Dialog d, int id) { d.findViewById(id).performClick(); }

  /**
   * rated presets whether the user has already rated, which decides whether five stars bring the
   * rate prompt.
   */
  MainActivity start(boolean rated) {
    AppSettings.init(RuntimeEnvironment.getApplication());
    AppSettings.getInstance().putBoolean(AppSettings.termsAgreedLabel, true);
    AppSettings.getInstance().putBoolean(AppSettings.rateAppLabel, rated);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Lets the work posted during startup run before the test clicks anything.
    idle();
    return a;
  }

  /** Feedback, In-app form: fills it in, presses OK and returns the FeedbackSender once its run has ended. */
  static Object sendForm(MainActivity a, int stars, int choice, String dontLike, String features, String like) throws Exception {
    a.findViewById(R.id.btnFeedback).performClick();
    // In the choice dialog, Negative picks the in-app form; Positive goes to mail.
    click(latest(), R.id.btnNegative);
    Dialog form = latest();
    assertEquals(View.GONE, form.findViewById(R.id.like).getVisibility());
    ((RatingBar) form.findViewById(R.id.rating)).setRating(stars);
    // The like field is shown only for five stars.
    assertEquals(stars == 5, form.findViewById(R.id.like).isShown());
    // choice is the id of the install or uninstall option the form records.
    click(form, choice);
    ((EditText) form.findViewById(R.id.dontlike)).setText(dontLike);
    ((EditText) form.findViewById(R.id.featurerequests)).setText(features);
    ((EditText) form.findViewById(R.id.like)).setText(like);
    // Cleared so that the loop below waits for this send, not an earlier one.
    SentFeedback.sent = null;
    click(form, R.id.btnOk);
    assertFalse(form.isShowing());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FVm0xMGEy"));
    // Polls every 10 ms for at most 1000 rounds, about 10 s; if the run has not ended by then,
    // null is returned.
    for (int i = 0; i < 1000 && SentFeedback.sent == null; i++) Thread.sleep(10);
    return SentFeedback.sent;
  }

  @Test
  public void aboutTabLinksFeedbackAndRating() throws Exception {
    MainActivity a = start(false);
    a.findViewById(R.id.btnLikeUs).performClick();
    // The link's address is hidden: it opens as it is.
    assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("7Vm1wR1lWWXl"));

    a.findViewById(R.id.btnFeedback).performClick();
    Dialog choice = latest();
    click(choice, R.id.btnPositive);
    assertFalse(choice.isShowing());
    // The started activity is a chooser; the mail itself is the intent inside its EXTRA_INTENT.
    Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Feedback for mp3REVOLUTION 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // The mail body ends with the device model and product in brackets.
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("=" + android.os.Build.MODEL + "(" + android.os.Build.PRODUCT + ")"));

    // Five stars from a user who has not rated yet bring the rate prompt after sending, showing
    // the like text.
    assertTrue(sendForm(a, 5, R.id.install, "", "", "fast") != null);
    Dialog prompt = latest();
    assertTrue(prompt instanceof RatePromptDialog && prompt.isShowing());
    assertEquals("fast", ((TextView) prompt.findViewById(R.id.txtLikes)).getText().toString());
    click(prompt, R.id.btnYes);
    assertEquals("market://details?id=mp3.revolution.app", shadowOf(a).getNextStartedActivity().getDataString());
    // Yes also records that the app has been rated.
    assertTrue(AppSettings.getInstance().getBoolean(AppSettings.rateAppLabel, false));
  }

  @Test
  public void formSendsWhatWasEntered() throws Exception {
    MainActivity a = start(false);
    Object sent = sendForm(a, 3, R.id.uninstall, "ads", "lyrics", "");
    // Three stars and the uninstall option are sent as 3.0 and true.
    assertEquals(3f, (Float) ReflectionHelpers.getField(sent, "rating"), 0f);
    assertEquals(true, ReflectionHelpers.getField(sent, "uninstalled"));
    assertEquals("ads", ReflectionHelpers.getField(sent, "dontLikeText"));
    assertEquals("lyrics", ReflectionHelpers.getField(sent, "featureRequestText"));
    assertFalse(latest() instanceof RatePromptDialog);

    // Once rated, five stars no longer bring the rate prompt.
    AppSettings.getInstance().putBoolean(AppSettings.rateAppLabel, true);
    sent = sendForm(a, 5, R.id.install, "", "", "all");
    assertEquals(5f, (Float) ReflectionHelpers.getField(sent, "rating"), 0f);
    assertEquals(false, ReflectionHelpers.getField(sent, "uninstalled"));
    assertFalse(latest() instanceof RatePromptDialog);
  }

  @Test
  public void laterShowsTheRatePromptAgainAfterHalvingDelaysDownToAMinute() {
    MainActivity a = start(false);
    a.findViewById(R.id.btnRateUs).performClick();
    Dialog prompt = latest();
    // Each Later halves the delay, but never below 60000 ms: 75000 halved is 37500, which is
    // raised to 60000.
    for (long delay : new long[] {300000, 150000, 75000, 60000, 60000}) {
      click(prompt, R.id.btnLater);
      assertFalse(prompt.isShowing());
      // One millisecond before the delay the prompt is still hidden, and at the delay it shows, so
      // the timing is exact.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
      assertFalse(prompt.isShowing());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
      assertTrue(prompt.isShowing());
    }
    click(prompt, R.id.btnNo);
    assertTrue(AppSettings.getInstance().getBoolean(AppSettings.rateAppLabel, false));
    // After No, the prompt stays away even when five minutes pass.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    assertFalse(prompt.isShowing());
    // Snoozed, then the app is closed: the prompt does not come back.
    a.findViewById(R.id.btnRateUs).performClick();
    prompt = latest();
    click(prompt, R.id.btnLater);
    // Closing the activity while snoozed means the prompt never comes back.
    a.finish();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    assertFalse(prompt.isShowing());
  }
}
