/*
 * Builds a help screen whose onCreate sets the layout, decorates the support action bar with an up
 * arrow, the app name and the launcher icon, then fills one TextView from a long HTML string. The
 * string is assembled on each creation, so the language name comes from whatever GroVoSplash's
 * static field holds at that moment. A single button sends a VIEW intent for a fixed web page and
 * leaves the choice of handling app to the system.
 */
package com.garravik.grovo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class GroVoSuccess extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_success);

    // getSupportActionBar can return null when the theme has no action bar, so all decoration is
    // skipped in that case.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.app_name);
      // The title is first set from the string resource and then read back, so the two leading
      // spaces are added to the resolved text; they put a gap between the icon and the title.
      actionBar.setTitle("  " + actionBar.getTitle());
      actionBar.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
    }

    // The cast assumes help_text in activity_success is a TextView; any other view type there
    // would throw ClassCastException when the screen opens.
    TextView helpText = (TextView)findViewById(R.id.help_text);

    // The help text is HTML markup, not plain text: headings, paragraphs, italics and line breaks
    // are tags, and the language name is spliced in by plain concatenation without escaping.
    String text =
      "<h2>Important</h2>" +
      "<p>GroVo never tells you what a word means, only what a sentence means. By working out the meaning of a word, you'll remember it more effectively." +
      "</p><h2>Tips</h2>" +
      "<p>1. <i>Use this app little and often.</i> A few minutes each day is more useful then a single marathon session at the weekend.</p>" +
      "<p>2. <i>Don't add new words until you're confident with the current ones.</i> Ensure you're confident in all required skills before moving on. It's best to add only 10 words at a time.</p>" +
      "<p>3. The <i>Increase Words by 100</i> and <i>Increase Words by 1000</i> options are intended for those with some familiarity with the language, who want to start by adding lots of words they already know.</p>" +
      "<p>4. There are three skills: reading, listening and sentence building. If your goal is merely to read the language, then you don't need to use the other skills. If communication is your goal, you'll need all three.</p>" +
      "<p>5. <i>A useful strategy is to spend a few minutes each day revising the new words from yesterday, then adding 10 new words and practising until you are comfortable with them.</i></p>" +
      "<p>6. For a general revision session, press the \"Practise Last X Words bar\" until it says \"Practise All Words\".</p>" +
      "<p>7. <i>When an older, forgotten word appears, immediately add it to the Troublesome Words list.</i> That way you can revise it later.</p>" +
      "<p>8. Don't forget to do <i>Pronunciation Practice</i> to ensure you are saying the words correctly. (This feature is only available if you are using a valid Text-to-Speech engine.)</p>" +
      "<p>9. <i>Use Autoplay to improve your foreign language skills hands-free.</i> Use it while out walking, doing the housework or just relaxing. (This feature is only available if you are using a valid Text-to-Speech engine.)</p>" +
      "<p>10. Just 10 or 20 minutes each day could easily grow your vocabulary by 300 words each and every month.</p>" +
      "<p>11. And once you've amassed several hundred words or more, <i>try the GroVo Web option to read real-world texts in your new language</i>.</p>" +
      "<h2>Important</h2>" +
      "<p>If you want to use the audio features offline, then you'll need to use a third-party text-to-speech (TTS) engine for your language or, if using the default <i>Speech Services by Google</i>, then you'll need to download the language. You can do this in Settings.</p>" +
      "<p>The <i>Pronunciation Practise</i> and <i>GroVo Web</i> features won't work offline.</p>" +
      "<h2>CEFR Levels</h2>" +
      "<p>At the top of main screen you see your current word total and your relevant CEFR level (in brackets). CEFR levels are approximate and relate to the percentage of words you need to know in any given sentence to attain a certain level of competence. The number of words required to reach a given level vary massively between languages." +
      "</p><p>For " + GroVoSplash.languageName + " the levels are:</p>A1 (Beginner) = 5256 words<br>A2 (Elementary) = 9426 words<br>B1 (Intermediate) = 16495 words<br>B2 (Upper Intermediate) = 28561 words<br>C1 (Advanced) = 43137 words<br>C2 (Mastery) = 61079 words<br>" +
      "<h2>Please Support Us</h2>" +
      "<p><i>GroVo</i> is totally free. Please help us to keep it that way, and to enable us to add new languages, by supporting us.</p>"
      ;

    // The markup is turned into styled text by SentenceStore's toSpanned before display; handing
    // the raw String to setText would show the tags literally.
    helpText.setText(SentenceStore.getInstance().toSpanned(text));

    Button supportButton = (Button)findViewById(R.id.support_button);

    supportButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // ACTION_VIEW with an https Uri lets the system choose which installed app opens the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wordweb.example/app/support_us.html"));
        startActivity(intent);      }
    });
  }
}
