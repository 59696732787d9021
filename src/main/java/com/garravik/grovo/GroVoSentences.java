/*
 * Lists every stored sentence that contains a given word, each followed by its translation, and
 * makes each sentence tappable so it can be heard. onCreate reads the word and the isEnglish flag
 * from the intent, shows the word in upper case and starts SentenceLoadTask. On a worker thread
 * the task builds the text and a Spannable with one WordSpan per sentence, keeping the Spannable
 * in the sentenceText field. showSentences then displays that field on the UI thread.
 */
package com.garravik.grovo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.garravik.grovo.R.color;
import com.garravik.grovo.R.id;
import com.garravik.grovo.R.layout;
import com.garravik.grovo.R.mipmap;
import com.garravik.grovo.R.string;

public class GroVoSentences extends AppCompatActivity {
  /**
   * Written by the background task and read by showSentences after the task finishes.
   */
  private Spannable sentenceText;
  private boolean englishMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.sentences);

    ActionBar actionbar=getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitle(string.app_name);
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(mipmap.ic_launcher));
    }

    Bundle extras = getIntent().getExtras();
    String word = extras.getString("word");
    englishMode = extras.getBoolean("isEnglish");

    TextView targetView = (TextView) findViewById(id.textViewSentencesTarget);
    targetView.setText(word.toUpperCase(GroVoSplash.locale));

    TextView tv = (TextView) findViewById(id.sentenceView);
    tv.setMovementMethod(new ScrollingMovementMethod());

    new SentenceLoadTask(this, word).execute(new String[0]);

  }

  private class SentenceLoadTask extends AsyncTask {
    String word;
    Context context;

    SentenceLoadTask(Context context, String word) {
      this.context = context;
      this.word = word;
    }

    protected String buildSentences(String... list){
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND +
              Process.THREAD_PRIORITY_MORE_FAVORABLE);
      StringBuilder rowBuilder = new StringBuilder();
      SentenceStore sm = SentenceStore.getInstance();
      ArrayList<Sentence> sentences;
      if (englishMode) {
        sentences = sm.findSentences(word, true);
      }
      else {
        sentences = sm.findSentences(word, false);
      }
      for (int i = 0; i < sentences.size(); i++) {
        rowBuilder.append(sentences.get(i).getText());
        rowBuilder.append("\n");
        rowBuilder.append(sentences.get(i).getTranslation());
        rowBuilder.append("\n" + "\n");
      }
      // When there are no matches only this message is written, and the loop below adds no spans.
      if (sentences.size() == 0) {
        rowBuilder.append("No matching sentences. Sentences that include this word will become available as more words are added.");
      }

      int sentenceStart = 0;

      sentenceText = new SpannableString(rowBuilder);

      // Span offsets must mirror the layout built above: the text, one newline, the translation,
      // then two newlines.
      for (int i = 0; i < sentences.size(); i++) {
        int length = sentences.get(i).getText().length();
        // For the text "Labas" (5 chars) and the translation "Hello" (5), the first span covers 0
        // to 5 and the next sentence starts at 5 + 3 + 5 = 13.
        int gapLength = 3; // line break after the sentence and two after its translation
        gapLength += sentences.get(i).getTranslation().length();
        WordSpan span = new WordSpan(context, sentences.get(i).getText()) {
          @Override
          public void onClick(View widget) {
            // Tapping a sentence speaks its own text at the normal rate of 1.
            Speaker.getInstance().speak(getWord(), 1f);
          }
        };
        sentenceText.setSpan(span, sentenceStart, sentenceStart + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceStart += length + gapLength;
      }

      return rowBuilder.toString();
    }

    protected void showSentences(String text) {
      TextView tv = (TextView)findViewById(id.sentenceView);
      tv.setLinksClickable(true);
      tv.setLinkTextColor(getResources().getColor(color.mainColorDark));
      // LinkMovementMethod replaces the scrolling method set in onCreate. It lets taps reach the
      // WordSpans and still scrolls.
      tv.setMovementMethod(LinkMovementMethod.getInstance());
      // The returned string is not used here, because the spans exist only in sentenceText.
      tv.setText(sentenceText, TextView.BufferType.SPANNABLE);
      findViewById(id.progressBar).setVisibility(View.GONE);
    }

    @Override
    protected Object doInBackground(Object[] list) {
      return buildSentences((String[])list);
    }

    @Override
    protected void onPostExecute(Object text) {
      showSentences((String)text);
    }
  }
}
