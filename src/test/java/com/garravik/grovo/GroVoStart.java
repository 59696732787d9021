package com.garravik.grovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts GroVo in its host, Robolectric, as a device would: Lithuanian speech is available (the
 * host's stand-in for the device's speech engine), the launcher intent opens the splash, the
 * engine reports success, and after the splash's 3 s the main screen opens. Run it with
 * mvn -q test -Dtest=GroVoStart
 */
@RunWith(RobolectricTestRunner.class)
public class GroVoStart {

  @Test
  public void start() {
    Context context = RuntimeEnvironment.getApplication();
    ShadowTextToSpeech.addLanguageAvailability(new Locale("lit"));
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    GroVoSplash splash = Robolectric.buildActivity(GroVoSplash.class, launch).setup().get();
    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.splashTextView)).getText());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    GroVoMain main = Robolectric.buildActivity(GroVoMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    for (int id : new int[] {R.id.word_total, R.id.range_text, R.id.sentence_label, R.id.sentence_text}) {
      System.out.println("Main: " + ((TextView) main.findViewById(id)).getText());
    }
  }
}
