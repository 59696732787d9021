/*
 * Runs a pronunciation drill: it shows a sentence chosen from SentenceStore for the current word
 * range, speaks it through Speaker, and lets the user type into an input field. The starting range
 * comes from the "range" intent extra. Tapping the range label cycles the range and refreshes its
 * description, and the Next button picks, shows and speaks a new sentence for that range. A seek
 * bar sets the speech rate, and the speed controls and speak button are hidden when sound was
 * disabled at startup.
 */
package com.garravik.grovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.garravik.grovo.R.id;
import com.garravik.grovo.R.layout;
import com.garravik.grovo.R.mipmap;
import com.garravik.grovo.R.string;

public class GroVoPronunciation extends AppCompatActivity {
  private EditText input;
  private TextView tv;
  private TextView range;
  private String currentSentence;

  /**
   * Steps to the next range constant and wraps to RANGE_LAST_10 once the index passes RANGE_ALL.
   */
  private void cycleRange() {
    rangeIndex++;
    if (rangeIndex > GroVoMain.RANGE_ALL) rangeIndex = GroVoMain.RANGE_LAST_10;
  }

  private void clearInput() {
    input.setText("");
  }

  private String describeRange() {
    if (rangeIndex == GroVoMain.RANGE_LAST_10) {
      return ("Practise last 10 words");
    }
    else if (rangeIndex == GroVoMain.RANGE_LAST_20) {
      return ("Practise last 20 words");
    }
    else if (rangeIndex == GroVoMain.RANGE_LAST_50) {
      return ("Practise last 50 words");
    }
    else if (rangeIndex == GroVoMain.RANGE_LAST_100) {
      return ("Practise last 100 words");
    }
    else if (rangeIndex == GroVoMain.RANGE_ALL) {
      return ("Practise all words");
    }
    else if (rangeIndex == GroVoMain.RANGE_SINGLE) {
      SentenceStore sm = SentenceStore.getInstance();
      return (sm.getCurrentWord().toUpperCase(GroVoSplash.locale));
    }
    // Any index that matches no range constant gets an empty label.
    return ("");
  }

  /**
   * The store must pick a sentence before getCurrentSentence is read. The input is then cleared so
   * that typing starts over for the new sentence.
   */
  private void nextSentence() {
    SentenceStore sm = SentenceStore.getInstance();
    sm.pickSentence(rangeIndex);
    currentSentence = sm.getCurrentSentence();
    tv.setText(currentSentence);

    clearInput();

    speakSentence();
  }

  private SeekBar seekBar;

  private void speakSentence() {
    // Progress is divided by 100 to give the rate, so a progress of 50 speaks at half speed and
    // 100 at normal speed.
    Speaker.getInstance().speak(currentSentence, seekBar.getProgress()/100f);
  }

  private int rangeIndex;

  @Override
  public void onBackPressed(){
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.pronunciation);

    ActionBar actionbar=getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitle(string.app_name);
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(mipmap.ic_launcher));
    }

    Bundle extras = getIntent().getExtras();
    // Read without a null check on extras, so the starting intent must carry a "range" int.
    rangeIndex = extras.getInt("range");

    tv = (TextView) findViewById(id.textview_pronunciation_target);
    SentenceStore sm = SentenceStore.getInstance();
    currentSentence = sm.getCurrentSentence();
    tv.setText(currentSentence);

    // Spoken at rate 1 directly, because seekBar is not assigned yet and speakSentence would
    // read it.
    Speaker.getInstance().speak(currentSentence, 1f);

    input = (EditText) findViewById(id.editText);

    Button buttonNext = (Button)findViewById(id.button_next);

    buttonNext.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        nextSentence();
      }
    });

    Button buttonClear = (Button)findViewById(id.button_clear);

    buttonClear.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        clearInput();
      }
    });

    Button speakButton = (Button)findViewById(id.button_speak);

    speakButton.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        speakSentence();
      }
    });

    range = (TextView) findViewById(id.textview_range);
    range.setText(describeRange());

    range.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        cycleRange();
        range.setText(describeRange());
      }
    });

    // This must be set before any button can call speakSentence.
    seekBar = (SeekBar) findViewById(id.seekbarActivity);

    if (!GroVoSplash.soundEnabled) {
      LinearLayout speedLayout = (LinearLayout)findViewById(id.layoutSpeedActivity);
      speedLayout.setVisibility(View.GONE);
      speakButton.setVisibility(View.GONE);
    }
  }

}
