/*
 * Robolectric tests of the rules behind the app's jobs: sentence windows and picks in
 * SentenceStore, the files WordStore writes, the learn log view, and how the web screen colours
 * words and reads a page aloud. Before each test the setup turns sound on, initialises WordStore
 * and then SentenceStore on the test application, and builds a Speaker around a TextToSpeech.
 * Shared helpers from JobsTest open activities, serve pages, wait for shown text and read back
 * what the fake speech engine spoke. Tests that re-run init fetch getInstance again so they see
 * the reloaded store.
 */
package com.garravik.grovo;

import static com.garravik.grovo.JobsTest.await;
import static com.garravik.grovo.JobsTest.page;
import static com.garravik.grovo.JobsTest.shownTexts;
import static com.garravik.grovo.JobsTest.tts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on, with the stores and Speaker set up as the splash does. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
  /**
   * Application context used both to initialise the stores and to locate the files they write
   * under getFilesDir.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void stores() {
    GroVoSplash.soundEnabled = true;
    WordStore.init(app);
    SentenceStore.init(app, GroVoSplash.languageCode);
    new Speaker(new TextToSpeech(app, null));
  }

  /**
   * Reads a store file as UTF-8 so tests can compare its exact comma-separated contents.
   */
  private String file(String name) throws Exception {
    return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void sentenceWindowsHoldTheLatestWordsAndPicksNeverRepeat() {
    SentenceStore sm = SentenceStore.getInstance();
    // Before any loadSentences call, the last-10 window already reports 4 remaining sentences.
    assertEquals(4, sm.getRemaining(GroVoMain.RANGE_LAST_10));
    sm.loadSentences(30);
    assertEquals(4, sm.getRemaining(GroVoMain.RANGE_LAST_10));
    assertEquals(8, sm.getRemaining(GroVoMain.RANGE_LAST_20));
    assertEquals(12, sm.getRemaining(GroVoMain.RANGE_LAST_50));
    assertEquals(12, sm.getRemaining(GroVoMain.RANGE_ALL));
    List<String> words21to30 = Arrays.asList("Ačiū, labai gerai.", "Man patinka tavo namas.", "Ši knyga yra mano.",
            "Mūsų namas labai mažas.");
    String previous = "";
    for (int i = 0; i < 30; i++) {
      assertTrue(sm.pickSentence(GroVoMain.RANGE_LAST_10));
      assertTrue(words21to30.contains(sm.getCurrentSentence()));
      // Java evaluates the left argument first, so the old value is compared with the new pick
      // before previous is updated, which proves no two consecutive picks are the same sentence.
      assertNotEquals(previous, previous = sm.getCurrentSentence());
    }

    sm.loadSentences(200);
    // Loading 200 leaves 101 recent words, with "gražiai" at index 0.
    assertEquals(101, sm.getRecentWords().size());
    assertEquals("gražiai", sm.getRecentWords().get(0));
    // The loop steps through the range constants as integers, so it needs RANGE_LAST_10 through
    // RANGE_ALL to be consecutive values.
    for (int range = GroVoMain.RANGE_LAST_10; range <= GroVoMain.RANGE_ALL; range++) {
      assertTrue(sm.pickSentence(range));
      assertNotEquals(previous, previous = sm.getCurrentSentence());
    }

    WordStore.getInstance().saveWordsInPlay(1);
    // Re-initialising shows that SentenceStore's word count depends on the words-in-play value
    // saved in WordStore.
    SentenceStore.init(app, GroVoSplash.languageCode);
    assertEquals(11, SentenceStore.getInstance().getWordCount());
  }

  @Test
  public void singleWordAndTroublesomePicksFindTheirSentencesOrSayThereAreNone() {
    SentenceStore sm = SentenceStore.getInstance();
    sm.loadSentences(200);
    // With no troublesome words saved, the pick fails and a toast says so instead of throwing.
    assertFalse(sm.pickSentence(GroVoMain.RANGE_TROUBLESOME));
    assertEquals("No relevant sentences yet available.", ShadowToast.getTextOfLatestToast());

    WordStore.getInstance().addTroublesomeWord("Katė");
    assertTrue(sm.pickSentence(GroVoMain.RANGE_TROUBLESOME));
    assertEquals("Katė miega lovoje.", sm.getCurrentSentence());
    // The current word comes back upper-cased even though "Katė" was added in mixed case.
    assertEquals("KATĖ", sm.getCurrentWord());

    // Single-word picks step through the sentences holding "namas" in a fixed order, and the fifth
    // pick wraps back to the first.
    sm.setCurrentWord("namas");
    List<String> picked = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      assertTrue(sm.pickSentence(GroVoMain.RANGE_SINGLE));
      picked.add(sm.getCurrentSentence());
    }
    assertEquals(Arrays.asList("Tai mano namas.", "Mano namas yra didelis.", "Man patinka tavo namas.",
            "Mūsų namas labai mažas.", "Tai mano namas."), picked);
  }

  @Test
  public void wordStoreKeepsSettingsTroublesomeWordsWordsInPlayAndDayCountsInFiles() throws Exception {
    WordStore store = WordStore.getInstance();
    // With no settings file, loadSettings returns ten zeros.
    assertArrayEquals(new int[10], store.loadSettings());
    store.saveSetting(3, 50);
    assertEquals("0,0,0,50,0,0,0,0,0,0", file("settings"));

    // Troublesome words are stored in lower case, and a second entry that differs only in case is
    // not added again, so the file keeps insertion order with no duplicates.
    store.addTroublesomeWord("Namas");
    store.addTroublesomeWord("namas");
    store.addTroublesomeWord("katė");
    assertEquals("namas,katė", file("troublesome"));
    WordStore.init(app);
    store = WordStore.getInstance();
    // After init reloads from the file, lookup and removal both accept an upper-case word.
    assertTrue(store.isTroublesome("NAMAS"));
    store.removeTroublesomeWord("NAMAS");
    assertEquals("katė", file("troublesome"));

    // The argument is the default returned when nothing has been saved.
    assertEquals(10, store.getWordsInPlay(10));
    store.saveWordsInPlay(30);
    assertEquals(30, store.getWordsInPlay(10));

    // Day stats add up per type, so built sentences give 2+3=5 in the fourth field and read gives
    // 1 in the second. Type 7 leaves the four-field line unchanged. The file is named by today's
    // date as yyyyMMdd plus ".log".
    store.addToDayStats(WordStore.TYPE_SENTENCES_BUILT, 2);
    store.addToDayStats(WordStore.TYPE_SENTENCES_BUILT, 3);
    store.addToDayStats(WordStore.TYPE_SENTENCES_READ, 1);
    store.addToDayStats(7, 9);
    assertEquals("0,1,0,5", file(new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log"));

    // clearData resets troublesome words and words in play but leaves saved settings, so index 3
    // still holds 50.
    store.clearData();
    assertEquals(0, store.getTroublesomeCount());
    assertEquals(10, store.getWordsInPlay(10));
    assertEquals(50, store.loadSettings()[3]);
  }

  @Test
  public void learnLogWithNoHistoryShowsTheHeadingAndWithNoTargetsNoColours() {
    TextView log = JobsTest.open(new Intent(), GroVoLearnLog.class).findViewById(R.id.logView);
    // With no day logs, only the heading and a blank line are shown.
    assertEquals("Words Added / Sentences Read / Sentences Listened To / Sentences Built\n\n", log.getText().toString());

    WordStore.getInstance().addToDayStats(WordStore.TYPE_SENTENCES_READ, 3);
    log = JobsTest.open(new Intent(), GroVoLearnLog.class).findViewById(R.id.logView);
    // Each day line lists counts in heading order, and with no targets set no colour spans are
    // added.
    assertTrue(log.getText().toString().endsWith(": 0 / 3 / 0 / 0\n"));
    assertEquals(0, ((Spanned) log.getText()).getSpans(0, log.length(), ForegroundColorSpan.class).length);
  }

  @Test
  public void webColoursOnlyOtherSitesAndReadsThePageInSentencesWithPauseAndResume() throws Exception {
    String site = JobsTest.serve("text/html; charset=UTF-8", Map.of("/r.html", page("<h2>Labas</h2><p>Aš esu čia. Kaina 3.5 euro.</p><p>Tu esi namie</p>")));
    GroVoWeb web = JobsTest.open(new Intent(), GroVoWeb.class);
    // On the first page, highlightWords returns its input unchanged.
    await(() -> shownTexts(web).size() == 1);
    assertEquals("Aš dviratis", web.highlightWords("Aš dviratis"));

    JobsTest.go(web, site + "/r.html");
    await(() -> shownTexts(web).size() == 3);
    // On another site, known words are wrapped in font tags ("Aš" black, "Mano" gray, others
    // purple). In "4A" only the letter part is coloured, and punctuation stays outside the tags.
    assertEquals("<font color=\"black\">Aš</font>, <font color=\"gray\">Mano</font> <font color=\"purple\">dviratis</font> "
            + "<font color=\"purple\">A4</font> 4<font color=\"purple\">A</font>", web.highlightWords("Aš, Mano dviratis A4 4A"));

    Menu menu = new RoboMenu(web);
    web.onCreateOptionsMenu(menu);
    ((SeekBar) web.findViewById(R.id.speed_bar)).setProgress(150);
    // Reading starts with the heading. Each onDone call speaks the next sentence, split at
    // sentence ends with the final dot dropped.
    web.onOptionsItemSelected(menu.findItem(R.id.action_read_page));
    assertEquals("Labas", tts().getLastSpokenText());
    assertEquals(150, JobsTest.spokenRate());
    UtteranceProgressListener listener = tts().getUtteranceProgressListener();
    listener.onDone("id0");
    assertEquals("Aš esu čia", tts().getLastSpokenText());

    // Selecting read-page again pauses: the next onDone does not advance, and the read-from-start
    // item becomes visible.
    web.onOptionsItemSelected(menu.findItem(R.id.action_read_page));
    assertTrue(menu.findItem(R.id.action_read_from_start).isVisible());
    listener.onDone("id1");
    assertEquals("Aš esu čia", tts().getLastSpokenText());
    web.onOptionsItemSelected(menu.findItem(R.id.action_read_from_start));
    // Speech continues with the third sentence, where "3.5" is spoken as "35" because dots are
    // removed from sentences.
    assertEquals("Kaina 35 euro", tts().getLastSpokenText());
    listener.onDone("id2");
    assertEquals("Tu esi namie", tts().getLastSpokenText());
    listener.onDone("id3");
    // After the last sentence finishes, the read-page title changes to offer reading from the
    // beginning, with four texts spoken in all.
    assertEquals("Start Page Reading from Beginning", menu.findItem(R.id.action_read_page).getTitle().toString());
    assertEquals(4, tts().getSpokenTextList().size());

    web.onOptionsItemSelected(menu.findItem(R.id.action_read_page));
    assertEquals("Labas", tts().getLastSpokenText());

    // The charset is followed by another parameter; the first text starts with a dot.
    String baltic = JobsTest.serve("text/html; charset=windows-1257; lang=lt",
            Map.of("/d.html", "<p>.lt adresai yra čia. Labas.</p><p>Tu esi namie</p>".getBytes("windows-1257")));
    // Text in windows-1257 is decoded from the charset parameter even though another parameter
    // follows it.
    JobsTest.go(web, baltic + "/d.html");
    await(() -> shownTexts(web).size() == 2);
    assertEquals(Arrays.asList(".lt adresai yra čia. Labas.", "Tu esi namie"), shownTexts(web));
    web.onOptionsItemSelected(menu.findItem(R.id.action_read_page));
    web.onOptionsItemSelected(menu.findItem(R.id.action_read_page));
    // The first select starts reading and the second pauses it. The spoken first sentence has its
    // leading dot removed, while the shown text keeps it.
    assertEquals("lt adresai yra čia", tts().getLastSpokenText());
  }
}
