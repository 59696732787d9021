/*
 * Shows a status screen while the text-to-speech engine starts, then decides how the app
 * continues. The init callback sets the engine's language. Success moves on to openMain, and a
 * missing or unsupported language opens a dialog to continue without sound or quit. An engine
 * failure leaves a message on screen. openMain initialises the word and sentence stores and opens
 * the main activity after three seconds, and the static fields hold the language settings and the
 * sound flag that other screens read.
 */
package com.garravik.grovo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import com.garravik.grovo.R.id;
import com.garravik.grovo.R.layout;

public class GroVoSplash extends AppCompatActivity {
  /**
   * Starts true and is cleared only by the "Use Without Sound" choice. The pronunciation screen
   * reads it to hide its speech controls.
   */
  protected static boolean soundEnabled = true;

  private TextToSpeech tts = null;

  private TextView statusView;

  protected static String languageName = "Lithuanian";
  protected static String languageCode = "lit";
  protected static String languageShortCode = "lt";
  /**
   * Built once from languageCode when the class loads, so a later change to languageCode does not
   * change it.
   */
  protected static Locale locale = new Locale(languageCode);
  protected static int[] levelThresholds = new int[]{0, 5256, 9426, 16495, 28561, 43137, 61079};
  protected static int totalWordCount = 91086;
  protected static String wordJoiners = "-";
  protected static int pageSize = 10;

  protected void showMissingTtsDialog() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

    dialog.setTitle("MISSING LANGUAGE TTS ENGINE");
    dialog.setMessage(
            "You do not have a Text-to-Speech (TTS) engine for " + languageName + ". You can continue without sound, or you can quit GroVo, install one and then restart GroVo. For help, see https://help.example/tts");

    dialog.setPositiveButton("Use Without Sound", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        GroVoSplash.soundEnabled = false;
        openMain();
      }
    });

    dialog.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Closes this activity and removes its task from the recent-tasks list.
        finishAndRemoveTask();
      }
    });

    AlertDialog alert = dialog.create();
    alert.show();
  }

  protected void openMain() {
    WordStore.init(getApplicationContext());
    SentenceStore.init(getApplicationContext(), languageCode);
    SentenceStore.getInstance().getWordCount();
    showStatus("Sentences successfully loaded.");

    Toast.makeText(this, "GroVo is free to use. Please support us on Patreon.", Toast.LENGTH_LONG).show();

    // GroVoMain is started 3000 ms after the stores are initialised and the status message is
    // shown.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // continue on to the main menu
        Intent mainIntent = new Intent(GroVoSplash.this, GroVoMain.class);
        startActivity(mainIntent);
      }
    }, 3000); // one-off event
  }

  protected void showStatus(String statusMessage) {
    statusView.setText(statusMessage);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.splash);

    statusView = (TextView) findViewById(id.splashTextView);

    tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
      @Override
      public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS){
          int result = tts.setLanguage(locale);

          if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
            // LANG_MISSING_DATA: Language data is missing and needs to be downloaded.
            // LANG_NOT_SUPPORTED: The language is specified by the locale, but is not supported by the implementation.
            showMissingTtsDialog();
          }
          else {
            openMain();
          }

        }
        else {
          // On failure nothing moves on, so the app stays on this screen.
          showStatus(languageName + " failed to initialize. You need to install a Text-to-Speech engine for this language.");
        }


      }}); // one-off event

    // The engine is handed to a new Speaker here, and this activity keeps no reference to that
    // Speaker.
    new Speaker(tts);
  }

}
