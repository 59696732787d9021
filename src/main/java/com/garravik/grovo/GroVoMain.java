/*
 * Runs the home screen over the shared SentenceStore and WordStore. It shows the word total with
 * its level, the chosen practice range and the current sentence, and turns menu choices into other
 * screens or into more words. onCreate finds the views, picks a first sentence for the starting
 * range and wires the taps; Next and Listen also count into today's stats. The range field is this
 * screen's own state: taps cycle it, addWord and resetProgress set it, Next picks from it, and the
 * pronunciation screen receives it. The static instance, set in onCreate, gives other code in the
 * package a way to reach addWord and resetProgress.
 */
package com.garravik.grovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen: the word total with its CEFR level, the practice range, the current sentence, and
 * the menu that reaches every other screen.
 */
public class GroVoMain extends AppCompatActivity {
  // Consecutive, as GroVoPronunciation's cycling assumes; a missing "range" extra reads as 0.
  protected static final int RANGE_LAST_10 = 0;
  protected static final int RANGE_LAST_20 = 1;
  protected static final int RANGE_LAST_50 = 2;
  protected static final int RANGE_LAST_100 = 3;
  protected static final int RANGE_ALL = 4;
  protected static final int RANGE_TROUBLESOME = 5;
  protected static final int RANGE_SINGLE = 6;

  /**
   * Indexed by range, so it covers RANGE_LAST_10 to RANGE_TROUBLESOME; RANGE_SINGLE shows the word
   * itself instead, in showRange.
   */
  private static final String[] RANGE_NAMES = {"Practise last 10 words", "Practise last 20 words",
          "Practise last 50 words", "Practise last 100 words", "Practise all words", "Practise troublesome words"};
  private static final String[] LEVELS = {"A1", "A2", "B1", "B2", "C1", "C2"};

  protected static GroVoMain instance;

  private int range = RANGE_LAST_10;
  private TextView totalView;
  private TextView rangeView;
  private TextView labelView;
  private TextView sentenceView;
  private TextView translationView;

  private void showTotal(int count) {
    // The same bands as GroVoWords' frequency headings: the newest word's index picks the level.
    int level = 0;
    while (level < LEVELS.length - 1 && count > GroVoSplash.levelThresholds[level + 1]) level++;
    totalView.setText("Your words: " + count + " (" + LEVELS[level] + ")");
  }

  private void showRange() {
    // The word is upper-cased with the app's locale so that language-specific letters fold
    // correctly; every other range value must stay within RANGE_NAMES.
    rangeView.setText((range == RANGE_SINGLE)
            ? SentenceStore.getInstance().getCurrentWord().toUpperCase(GroVoSplash.locale)
            : RANGE_NAMES[range]);
  }

  private void showSentence() {
    SentenceStore sm = SentenceStore.getInstance();
    labelView.setText(sm.getCurrentLabel());
    sentenceView.setText(sm.getCurrentSentence());
    // Clears the previous translation, so it stays hidden until the new sentence is tapped.
    translationView.setText("");
  }

  private void openWords(String type, int scope) {
    Intent intent = new Intent(this, GroVoWords.class);
    intent.putExtra("type", type);
    intent.putExtra("scope", scope);
    startActivity(intent);
  }

  private void addWords(int count) {
    SentenceStore sm = SentenceStore.getInstance();
    int before = sm.getWordCount();
    // Caps the new total at the number of known words, so asking past the end just loads all of
    // them.
    sm.loadSentences(Math.min(before + count, sm.getWords().size()));
    WordStore wordStore = WordStore.getInstance();
    wordStore.saveWordsInPlay(sm.getWordCount());
    // Records the real increase, not the amount asked for: from 20 words of 200, adding 1000 loads
    // min(1020, 200) = 200 and records 180.
    wordStore.addToDayStats(WordStore.TYPE_WORDS_ADDED, sm.getWordCount() - before);
    showTotal(sm.getWordCount());
  }

  protected void addWord(String word) {
    SentenceStore.getInstance().setCurrentWord(word);
    // Narrows practice to that one word; the next range tap returns to RANGE_LAST_10, since
    // RANGE_SINGLE is above RANGE_TROUBLESOME.
    range = RANGE_SINGLE;
    showRange();
  }

  protected void resetProgress(int count) {
    showTotal(count);
    range = RANGE_LAST_10;
    showRange();
    // Shows the sentence the store currently holds rather than picking a new one.
    showSentence();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main);

    ActionBar actionbar = getSupportActionBar();
    if (actionbar != null) {
      actionbar.setTitle(R.string.app_name);
      // Prefixes two spaces to the resource title to set it apart from the icon.
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
    }

    // Set before any view work, so the static reference points at this live screen.
    instance = this;
    final SentenceStore sm = SentenceStore.getInstance();

    totalView = (TextView) findViewById(R.id.word_total);
    rangeView = (TextView) findViewById(R.id.range_text);
    labelView = (TextView) findViewById(R.id.sentence_label);
    sentenceView = (TextView) findViewById(R.id.sentence_text);
    translationView = (TextView) findViewById(R.id.translation_text);

    showTotal(sm.getWordCount());
    showRange();
    // Picks before showSentence so the first draw has a sentence from the starting range.
    sm.pickSentence(range);
    showSentence();

    rangeView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Cycles 0 to 5 and wraps; from RANGE_SINGLE the >= test also returns to RANGE_LAST_10.
        range = (range >= RANGE_TROUBLESOME) ? RANGE_LAST_10 : range + 1;
        showRange();
      }
    });

    sentenceView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The title is the translation, shown only when the user asks for it.
        translationView.setText(sm.getCurrentTitle());
      }
    });

    Button nextButton = (Button) findViewById(R.id.button_next);
    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Only a successful pick redraws the sentence and counts as read, so a failed pick leaves
        // both the screen and the stats as they were.
        if (sm.pickSentence(range)) {
          showSentence();
          WordStore.getInstance().addToDayStats(WordStore.TYPE_SENTENCES_READ, 1);
        }
      }
    });

    Button listenButton = (Button) findViewById(R.id.button_listen);
    listenButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Speaker.getInstance().speak(sm.getCurrentSentence(), 1f);
        WordStore.getInstance().addToDayStats(WordStore.TYPE_SENTENCES_LISTENED, 1);
      }
    });
    if (!GroVoSplash.soundEnabled) {
      // Without sound there is nothing to listen to, so the button takes up no space.
      listenButton.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Read once, so every list entry below is scoped to the same current total.
    int count = SentenceStore.getInstance().getWordCount();

    // Your-word lists get the current total as their scope; 0 asks for the lists over all words.
    if (id == R.id.menu_your_words) openWords("freq", count);
    else if (id == R.id.menu_your_words_alpha) openWords("alpha", count);
    else if (id == R.id.menu_all_words) openWords("freq", 0);
    else if (id == R.id.menu_all_words_alpha) openWords("alpha", 0);
    else if (id == R.id.menu_latest_words) openWords("latest", 0);
    else if (id == R.id.menu_english_words) openWords("english", 0);
    else if (id == R.id.menu_troublesome_words) openWords("troublesome", 0);
    else if (id == R.id.menu_pronunciation) {
      Intent intent = new Intent(this, GroVoPronunciation.class);
      // Passes the current range, RANGE_SINGLE included, for the pronunciation screen to start
      // from.
      intent.putExtra("range", range);
      startActivity(intent);
    }
    else if (id == R.id.menu_learn_log) startActivity(new Intent(this, GroVoLearnLog.class));
    else if (id == R.id.menu_web) startActivity(new Intent(this, GroVoWeb.class));
    else if (id == R.id.menu_settings) startActivity(new Intent(this, GroVoSettings.class));
    else if (id == R.id.menu_help) startActivity(new Intent(this, GroVoSuccess.class));
    else if (id == R.id.menu_about) startActivity(new Intent(this, GroVoAbout.class));
    else if (id == R.id.menu_add_10) addWords(GroVoSplash.pageSize);
    else if (id == R.id.menu_add_100) addWords(100);
    else if (id == R.id.menu_add_1000) addWords(1000);
    else if (id == R.id.menu_reset) SentenceStore.getInstance().reset();
    else return super.onOptionsItemSelected(item);
    // Every item matched above reports true; any other item has already gone to the base class.
    return true;
  }
}
