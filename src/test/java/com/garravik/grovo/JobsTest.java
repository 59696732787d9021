/*
 * Drives GroVo end to end under Robolectric, one test per user job, each starting at the splash
 * the way a launch would. Shared helpers build the splash with or without Lithuanian speech and
 * advance the main looper past its 3 s delay to the main screen. They also open screens from menu
 * items and wait on their loaders. Other helpers read back spoken text, speech rate, today's
 * stats, started intents, word spans and popups. GroVoSplash.soundEnabled is static and some tests
 * clear it, so it is set again before each test; the web test serves its own pages from a local
 * HTTP server.
 */
package com.garravik.grovo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.anim.Easing;

import androidx.appcompat.app.ActionBar;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job in JOBS.md, run from the splash as a user would; shared helpers below. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

  @Before
  public void soundOn() {
    // Some tests turn sound off, and the flag is static, so it is switched back on before every
    // test; otherwise the next test would see a hidden Listen button and a silent speaker.
    GroVoSplash.soundEnabled = true;
  }

  static GroVoSplash splash(boolean lithuanian, int engineStatus) {
    // Without this, the shadow engine offers no Lithuanian, which is how the no-speech path is
    // reached.
    if (lithuanian) ShadowTextToSpeech.addLanguageAvailability(new Locale("lit"));
    GroVoSplash splash = Robolectric.buildActivity(GroVoSplash.class).setup().get();
    // The shadow engine never calls back on its own, so the init result is delivered here by hand;
    // the splash reacts to this status.
    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(engineStatus);
    return splash;
  }

  static GroVoMain main(GroVoSplash splash) {
    // Lets the splash's 3 s delay run out so that it starts the main screen; that intent is then
    // used to build the main screen.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    return Robolectric.buildActivity(GroVoMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
  }

  static GroVoMain start() {
    // The common path: Lithuanian is available and the engine reports success.
    return main(splash(true, TextToSpeech.SUCCESS));
  }

  /** Opens the screen that a main-menu entry starts, and waits for its loader if it has one. */
  static <T extends Activity> T open(Activity from, int menuId, Class<T> type) {
    shadowOf(from).clickMenuItem(menuId);
    // clickMenuItem goes through the activity's item handler, which starts the screen; the started
    // intent is then taken to build it.
    return open(shadowOf(from).getNextStartedActivity(), type);
  }

  static <T extends Activity> T open(Intent intent, Class<T> type) {
    T screen = Robolectric.buildActivity(type, intent).setup().get();
    // Screens may show either progress view while they load, and waiting for GONE means their
    // content is in place before the test reads it.
    for (int id : new int[] {R.id.progressWords, R.id.progressBar}) {
      View progress = screen.findViewById(id);
      // Screens without either view are returned right away.
      if (progress != null) await(() -> progress.getVisibility() == View.GONE);
    }
    return screen;
  }

  static void await(BooleanSupplier done) {
    // Polls up to 1000 times with 5 ms pauses, idling the main looper each round so that work
    // posted from other threads is delivered; this gives a few seconds before giving up.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(getMainLooper()).idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // Fails the test if the condition never became true, instead of returning silently.
    assertTrue(done.getAsBoolean());
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  static ShadowTextToSpeech tts() {
    // The shadow records what was spoken and which language was set.
    return shadowOf(Speaker.getInstance().getTts());
  }

  static int spokenRate() {
    // The rate is read by reflection from the engine's private parameter bundle, under the key
    // "rate".
    return ReflectionHelpers.<Bundle>getField(Speaker.getInstance().getTts(), "mParams").getInt("rate");
  }

  static DayStats today() {
    // Today's key is the date as yyyyMMdd, the same form the learn-log test uses for its file
    // name.
    return WordStore.getInstance().loadDayStats().getDayStats(new SimpleDateFormat("yyyyMMdd").format(new Date()));
  }

  static String started(Activity from) {
    // Takes the next started intent, so each call consumes one.
    return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
  }

  static PopupMenu tapWord(GroVoWords screen, String word) {
    TextView view = screen.findViewById(R.id.wordText);
    for (WordSpan span : ((Spanned) view.getText()).getSpans(0, view.length(), WordSpan.class)) {
      // Calls the span's click directly, as a tap on that word would; every span for the word is
      // clicked.
      if (span.getWord().equals(word)) span.onClick(view);
    }
    // If no span matched, this is whatever popup was shown last, possibly one from an earlier tap.
    return ShadowPopupMenu.getLatestPopupMenu();
  }

  static void choose(PopupMenu popup, int id) {
    // Calls the listener with the item without dismissing the popup, so the same popup can be
    // chosen from several times.
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
  }

  /** Serves path -> page from 127.0.0.1 with the given content type; returns the base address. */
  static String serve(String contentType, Map<String, byte[]> pages) throws Exception {
    // Port 0 lets the system choose a free port, which is read back below to form the base
    // address.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = pages.get(exchange.getRequestURI().getPath());
      // Every path gets the same content type, images included.
      exchange.getResponseHeaders().set("Content-Type", contentType);
      // A length of -1 sends a response with no body, which is used for unknown paths along with
      // 404.
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        if (body != null) out.write(body);
      }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  static byte[] page(String html) {
    return html.getBytes(StandardCharsets.UTF_8);
  }

  static List<String> shownTexts(GroVoWeb web) {
    LinearLayout content = web.findViewById(R.id.content_layout);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      // Any TextView subclass counts as text; every other child is reported as "[image]".
      texts.add(child instanceof TextView ? ((TextView) child).getText().toString() : "[image]");
    }
    return texts;
  }

  static void go(GroVoWeb web, String address) {
    ((EditText) web.findViewById(R.id.url_field)).setText(address);
    // Typing an address and tapping Go is how the user loads a page.
    web.findViewById(R.id.go_button).performClick();
  }

  @Test
  public void startLoadsTheStoresAndOpensTheMainScreenAfterThreeSeconds() {
    GroVoSplash splash = splash(true, TextToSpeech.SUCCESS);

    // The status line, the toast and the first 10 words are all in place straight after the engine
    // reports success.
    assertEquals("Sentences successfully loaded.", text(splash, R.id.splashTextView));
    assertEquals("GroVo is free to use. Please support us on Patreon.", ShadowToast.getTextOfLatestToast());
    assertEquals(10, SentenceStore.getInstance().getWordCount());
    // Waiting 2999 ms and then 1 ms more pins the hand-off to exactly 3 s.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
    assertNull(shadowOf(splash).getNextStartedActivity());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(GroVoMain.class.getName(), started(splash));
  }

  @Test
  public void withoutSpeechTheUserGoesOnWithoutSoundOrQuits() {
    GroVoSplash quitting = splash(false, TextToSpeech.SUCCESS);
    // The negative button means the user quits, and the splash finishes.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertTrue(quitting.isFinishing());

    GroVoSplash silent = splash(false, TextToSpeech.SUCCESS);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Use Without Sound", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    // The positive button goes on without sound: it clears the flag, and the main screen then
    // hides Listen.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertFalse(GroVoSplash.soundEnabled);
    GroVoMain main = main(silent);
    assertEquals(View.GONE, main.findViewById(R.id.button_listen).getVisibility());

    GroVoSplash failed = splash(true, TextToSpeech.ERROR);
    assertEquals("Lithuanian failed to initialize. You need to install a Text-to-Speech engine for this language.",
            text(failed, R.id.splashTextView));
    // When the engine fails, the splash stays put even after 5 s.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertNull(shadowOf(failed).getNextStartedActivity());
  }

  @Test
  public void mainScreenShowsTotalRangeAndSentenceAndCountsNextAndListen() throws Exception {
    GroVoMain main = start();
    assertEquals("Your words: 10 (A1)", text(main, R.id.word_total));
    assertEquals("SAMPLECO", text(main, R.id.sentence_label));

    List<String> ranges = new ArrayList<>();
    // Seven reads over six names show the wrap from troublesome back to last 10.
    for (int i = 0; i < 7; i++) {
      ranges.add(text(main, R.id.range_text));
      main.findViewById(R.id.range_text).performClick();
    }
    assertEquals(Arrays.asList("Practise last 10 words", "Practise last 20 words", "Practise last 50 words",
            "Practise last 100 words", "Practise all words", "Practise troublesome words", "Practise last 10 words"), ranges);

    String first = text(main, R.id.sentence_text);
    main.findViewById(R.id.sentence_text).performClick();
    String data = new String(Files.readAllBytes(Paths.get("src/main/assets/lit-sentences.dat")), StandardCharsets.UTF_8);
    // The shown sentence and its tapped translation must appear together on one line of the
    // sentence asset, after a 0 field.
    assertTrue(data.contains("\t0\t" + first + "\t" + text(main, R.id.translation_text) + "\n"));

    main.findViewById(R.id.button_next).performClick();
    assertNotEquals(first, text(main, R.id.sentence_text));
    // Next clears the translation shown for the previous sentence.
    assertEquals("", text(main, R.id.translation_text));
    main.findViewById(R.id.button_listen).performClick();
    assertEquals(text(main, R.id.sentence_text), tts().getLastSpokenText());
    // One read and one listen are counted; the first sentence picked on opening is not counted.
    assertEquals(1, today().getSentencesRead());
    assertEquals(1, today().getSentencesListened());
  }

  @Test
  public void addingWordsBringsMoreSentencesIsSavedAndResetGoesBackToTen() {
    GroVoMain main = start();
    int sentences = SentenceStore.getInstance().getRemaining(GroVoMain.RANGE_ALL);

    shadowOf(main).clickMenuItem(R.id.menu_add_10);
    // Ten more words give 20, and more sentences become available to the all-words range.
    assertEquals("Your words: 20 (A1)", text(main, R.id.word_total));
    assertTrue(SentenceStore.getInstance().getRemaining(GroVoMain.RANGE_ALL) > sentences);
    assertEquals(10, today().getWordsAdded());

    shadowOf(main).clickMenuItem(R.id.menu_add_1000);
    // The addition is capped at the 200 words available, so today's count grows by 180, to 190.
    assertEquals("Your words: 200 (A1)", text(main, R.id.word_total));
    assertEquals(190, today().getWordsAdded());

    main = start();
    // A fresh start still shows 200, so the total was saved.
    assertEquals("Your words: 200 (A1)", text(main, R.id.word_total));
    WordStore.getInstance().addTroublesomeWord("namas");
    // Moves the range off its default so that the reset visibly sets it back.
    main.findViewById(R.id.range_text).performClick();
    shadowOf(main).clickMenuItem(R.id.menu_reset);
    assertEquals("Your words: 10 (A1)", text(main, R.id.word_total));
    assertEquals("Practise last 10 words", text(main, R.id.range_text));
    assertEquals(0, WordStore.getInstance().getTroublesomeCount());
    // The reset is saved too: a new start comes back with 10.
    assertEquals("Your words: 10 (A1)", text(start(), R.id.word_total));
  }

  @Test
  public void wordListsShowYourWordsAllWordsLatestEnglishAndTroublesome() {
    GroVoMain main = start();
    shadowOf(main).clickMenuItem(R.id.menu_add_100);
    WordStore.getInstance().addTroublesomeWord("namas");

    GroVoWords yours = open(main, R.id.menu_your_words, GroVoWords.class);
    // The total is the 10 starting words plus the 100 added.
    assertEquals("Your 110 Words (by frequency)", text(yours, R.id.title));
    assertTrue(text(yours, R.id.wordText).startsWith("AŠ ESU ČIA TU ESI NAMIE "));
    assertTrue(text(yours, R.id.wordText).endsWith(" ŠILTAS LAUKE ŠALTA LYJA SAULĖ ŠVIEČIA VASARĄ ŽIEMĄ SNINGA "));

    GroVoWords all = open(main, R.id.menu_all_words, GroVoWords.class);
    // The full list counts 91,086 with a grouping comma and opens with the A1 level heading, which
    // the list of your words lacks.
    assertEquals("All 91,086 Words (by frequency)", text(all, R.id.title));
    assertTrue(text(all, R.id.wordText).startsWith("A1\n\nAŠ ESU ČIA "));
    assertTrue(text(all, R.id.wordText).endsWith(" DAINUOJA GRAŽIAI "));

    GroVoWords alpha = open(main, R.id.menu_your_words_alpha, GroVoWords.class);
    assertEquals("Your 110 Words (alphabetically)", text(alpha, R.id.title));
    assertTrue(text(alpha, R.id.wordText).startsWith("AČIŪ AR ARBATOS AŠ BROLIS "));
    assertEquals("All 91,086 Words (alphabetically)", text(open(main, R.id.menu_all_words_alpha, GroVoWords.class), R.id.title));

    String latest = text(open(main, R.id.menu_latest_words, GroVoWords.class), R.id.wordText);
    // Latest words come in headed sections of 10, 20, 50 and 100.
    assertTrue(latest.startsWith("Latest 10 Words\n\nLAUKE LYJA ORAS ŠALTA SAULĖ ŠILTAS SNINGA ŠVIEČIA VASARĄ ŽIEMĄ \n\n"));
    for (String heading : new String[] {"Latest 20 Words", "Latest 50 Words", "Latest 100 Words"}) {
      assertTrue(latest.contains("\n\n" + heading + "\n\n"));
    }

    GroVoWords english = open(main, R.id.menu_english_words, GroVoWords.class);
    assertEquals("Current English Words", text(english, R.id.title));
    assertTrue(text(english, R.id.wordText).contains(" HOUSE "));

    GroVoWords trouble = open(main, R.id.menu_troublesome_words, GroVoWords.class);
    assertEquals("Troublesome Words (1)", text(trouble, R.id.title));
    // Only the one word marked troublesome is listed, upper-cased with a trailing space.
    assertEquals("NAMAS ", text(trouble, R.id.wordText));
  }

  @Test
  public void wordMenuPlaysAddsOpensSentencesMarksTroubleAndSearches() {
    GroVoMain main = start();
    shadowOf(main).clickMenuItem(R.id.menu_add_10);
    GroVoWords words = open(main, R.id.menu_your_words, GroVoWords.class);

    PopupMenu menu = tapWord(words, "namas");
    assertEquals("Play NAMAS", menu.getMenu().getItem(0).getTitle().toString());
    choose(menu, R.id.menu_sound);
    assertEquals("namas", tts().getLastSpokenText());
    // Playing a single word from the list speaks it at rate 75.
    assertEquals(75, spokenRate());
    choose(menu, R.id.menu_sentences);
    Intent sentences = shadowOf(words).getNextStartedActivity();
    assertEquals(GroVoSentences.class.getName(), sentences.getComponent().getClassName());
    assertEquals("namas", sentences.getStringExtra("word"));
    choose(menu, R.id.menu_web_search);
    // Web search opens a search page for the word, with the Lithuanian interface code.
    assertEquals("http://google.com/search?hl=lt&q=namas", shadowOf(words).getNextStartedActivity().getDataString());
    choose(menu, R.id.menu_trouble_list);
    assertTrue(WordStore.getInstance().isTroublesome("namas"));
    // Marking a word troublesome also opens the troublesome list.
    assertEquals("troublesome", shadowOf(words).getNextStartedActivity().getStringExtra("type"));

    GroVoWords trouble = open(main, R.id.menu_troublesome_words, GroVoWords.class);
    choose(tapWord(trouble, "namas"), R.id.menu_remove_trouble);
    assertFalse(WordStore.getInstance().isTroublesome("namas"));

    words = open(main, R.id.menu_your_words, GroVoWords.class);
    choose(tapWord(words, "namas"), R.id.menu_your_list);
    // Adding to your list closes the word list and narrows the main screen to that one word.
    assertTrue(words.isFinishing());
    assertEquals("NAMAS", text(main, R.id.range_text));
    for (int i = 0; i < 3; i++) {
      main.findViewById(R.id.button_next).performClick();
      // Each next sentence holds the word as a whole word, ignoring case.
      assertTrue(text(main, R.id.sentence_text).toUpperCase(GroVoSplash.locale).matches(".*\\bNAMAS\\b.*"));
    }
  }

  @Test
  public void sentencesForAWordShowTranslationsSpeakOnTapAndSearchEnglish() {
    GroVoMain main = start();
    Intent none = new Intent().putExtra("word", "namas");
    // With only the first 10 words, no sentence qualifies.
    assertTrue(text(open(none, GroVoSentences.class), R.id.sentenceView).startsWith("No matching sentences."));

    shadowOf(main).clickMenuItem(R.id.menu_add_1000);
    GroVoSentences lithuanian = open(new Intent().putExtra("word", "namas"), GroVoSentences.class);
    assertEquals("NAMAS", text(lithuanian, R.id.textViewSentencesTarget));
    assertEquals("Tai mano namas.\nThis is my house.\n\nMano namas yra didelis.\nMy house is big.\n\n"
            + "Man patinka tavo namas.\nI like your house.\n\nMūsų namas labai mažas.\nOur house is very small.\n\n",
            text(lithuanian, R.id.sentenceView));
    TextView view = lithuanian.findViewById(R.id.sentenceView);
    WordSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), WordSpan.class);
    // There is one span per sentence, so each sentence can be tapped on its own.
    assertEquals(4, spans.length);
    spans[3].onClick(view);
    assertEquals("Mūsų namas labai mažas.", tts().getLastSpokenText());
    // The tapped span covers exactly that sentence's text.
    assertEquals("Mūsų namas labai mažas.", view.getText().subSequence(
            ((Spanned) view.getText()).getSpanStart(spans[3]), ((Spanned) view.getText()).getSpanEnd(spans[3])).toString());

    // With isEnglish set, the word is matched against the English translations.
    Intent english = new Intent().putExtra("word", "cat").putExtra("isEnglish", true);
    assertEquals("Aš turiu katę.\nI have a cat.\n\nKatė miega lovoje.\nThe cat is sleeping in the bed.\n\n",
            text(open(english, GroVoSentences.class), R.id.sentenceView));
  }

  @Test
  public void pronunciationSpeaksAtTheChosenRateAndHidesSpeechWithoutSound() {
    GroVoMain main = start();
    GroVoPronunciation practice = open(main, R.id.menu_pronunciation, GroVoPronunciation.class);
    String first = text(practice, R.id.textview_pronunciation_target);
    // Pronunciation opens on the main screen's current sentence and speaks it at once.
    assertEquals(text(main, R.id.sentence_text), first);
    assertEquals(first, tts().getLastSpokenText());

    ((SeekBar) practice.findViewById(R.id.seekbarActivity)).setProgress(50);
    ((EditText) practice.findViewById(R.id.editText)).setText("Aš esu");
    practice.findViewById(R.id.button_next).performClick();
    String next = text(practice, R.id.textview_pronunciation_target);
    assertNotEquals(first, next);
    assertEquals("", text(practice, R.id.editText));
    assertEquals(next, tts().getLastSpokenText());
    // The seek bar position becomes the speech rate, and Next also clears what was typed.
    assertEquals(50, spokenRate());

    ((EditText) practice.findViewById(R.id.editText)).setText("Aš esu");
    practice.findViewById(R.id.button_clear).performClick();
    assertEquals("", text(practice, R.id.editText));
    int spoken = tts().getSpokenTextList().size();
    practice.findViewById(R.id.button_speak).performClick();
    // Speak says the target once more, adding exactly one utterance to the list.
    assertEquals(spoken + 1, tts().getSpokenTextList().size());

    List<String> ranges = new ArrayList<>();
    for (int i = 0; i < 6; i++) {
      ranges.add(text(practice, R.id.textview_range));
      practice.findViewById(R.id.textview_range).performClick();
    }
    // This screen cycles through five ranges, without troublesome, and wraps after all words.
    assertEquals(Arrays.asList("Practise last 10 words", "Practise last 20 words", "Practise last 50 words",
            "Practise last 100 words", "Practise all words", "Practise last 10 words"), ranges);

    GroVoSplash.soundEnabled = false;
    GroVoPronunciation silent = open(main, R.id.menu_pronunciation, GroVoPronunciation.class);
    // Without sound, the speed control and the Speak button are hidden.
    assertEquals(View.GONE, silent.findViewById(R.id.layoutSpeedActivity).getVisibility());
    assertEquals(View.GONE, silent.findViewById(R.id.button_speak).getVisibility());
  }

  @Test
  public void learnLogShowsADayARowColouredByTheTargets() throws Exception {
    GroVoMain main = start();
    shadowOf(main).clickMenuItem(R.id.menu_add_10);
    // Two days back in milliseconds, so yesterday has no log file at all.
    Date twoDaysAgo = new Date(System.currentTimeMillis() - 2 * 86400000L);
    try (OutputStream out = main.openFileOutput(new SimpleDateFormat("yyyyMMdd").format(twoDaysAgo) + ".log", 0)) {
      // One day's stats as comma-separated numbers, in the order the log shows them.
      out.write("20,1,1,1".getBytes());
    }
    WordStore.getInstance().loadSettings();
    WordStore.getInstance().saveSetting(0, 10);
    // The two-days-ago row, with 20 words added and 1 sentence built, is the only one expected to
    // be green below.
    WordStore.getInstance().saveSetting(3, 1);

    TextView log = open(main, R.id.menu_learn_log, GroVoLearnLog.class).findViewById(R.id.logView);
    // Splitting on runs of newlines drops the blank lines between rows.
    String[] rows = log.getText().toString().split("\n+");
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    // A day without a log file shows zeros and is written with a trailing space.
    assertEquals(Arrays.asList("Words Added / Sentences Read / Sentences Listened To / Sentences Built",
            day.format(new Date()) + ": 10 / 0 / 0 / 0",
            day.format(new Date(System.currentTimeMillis() - 86400000L)) + ": 0 / 0 / 0 / 0 ",
            day.format(twoDaysAgo) + ": 20 / 1 / 1 / 1"), Arrays.asList(rows));
    ForegroundColorSpan[] colours = ((Spanned) log.getText()).getSpans(0, log.length(), ForegroundColorSpan.class);
    // Three coloured rows, header excluded: today and yesterday are red, two days ago is green.
    assertEquals(3, colours.length);
    assertEquals(0xffff0000, colours[0].getForegroundColor());
    assertEquals(0xffff0000, colours[1].getForegroundColor());
    assertEquals(0xff228b22, colours[2].getForegroundColor());
  }

  @Test
  public void settingsSaveEachSpinnerAndReopenAtTheirValues() {
    GroVoMain main = start();
    GroVoSettings settings = open(main, R.id.menu_settings, GroVoSettings.class);
    ((Spinner) settings.findViewById(R.id.spinnerSetting0)).setSelection(3);
    ((Spinner) settings.findViewById(R.id.spinnerSetting2)).setSelection(7);
    ((Spinner) settings.findViewById(R.id.spinnerSetting9)).setSelection(4);
    // Spinner listeners run through the main looper, so it is idled before the saved settings are
    // read.
    shadowOf(getMainLooper()).idle();
    // Ten values are saved; the chosen positions 3, 7 and 4 map to 30, 70 and 4.
    assertEquals("30,0,70,0,0,0,0,0,0,4", Arrays.toString(WordStore.getInstance().loadSettings()).replaceAll("[\\[\\] ]", ""));

    GroVoSettings reopened = open(main, R.id.menu_settings, GroVoSettings.class);
    assertEquals("30", ((Spinner) reopened.findViewById(R.id.spinnerSetting0)).getSelectedItem());
    assertEquals("70", ((Spinner) reopened.findViewById(R.id.spinnerSetting2)).getSelectedItem());
    assertEquals("4", ((Spinner) reopened.findViewById(R.id.spinnerSetting9)).getSelectedItem());
  }

  @Test
  public void helpShowsStyledTipsAndSupportOpensTheSupportPage() {
    GroVoMain main = start();
    GroVoSuccess help = open(main, R.id.menu_help, GroVoSuccess.class);
    assertEquals("  GroVo", help.getSupportActionBar().getTitle().toString());
    CharSequence tips = ((TextView) help.findViewById(R.id.help_text)).getText();
    assertTrue(tips.toString().contains("For Lithuanian the levels are:"));
    // The help HTML is rendered into styled text, not shown as raw tags.
    assertFalse(tips.toString().contains("<h2>"));
    assertTrue(((Spanned) tips).getSpans(0, tips.length(), StyleSpan.class).length > 0);
    help.findViewById(R.id.support_button).performClick();
    Intent support = shadowOf(help).getNextStartedActivity();
    // Support opens the support page through a view intent.
    assertEquals(Intent.ACTION_VIEW, support.getAction());
    assertEquals("https://wordweb.example/app/support_us.html", support.getDataString());
  }

  @Test
  public void aboutShowsTheNameAndIconAndEveryScreenGoesUpToMain() throws Exception {
    GroVoMain main = start();
    ActionBar bar = open(main, R.id.menu_about, GroVoAbout.class).getSupportActionBar();
    assertEquals("  GroVo", bar.getTitle().toString());
    // Both flags must be set: the home icon is shown and home acts as Up.
    assertEquals(ActionBar.DISPLAY_SHOW_HOME, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME);
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    for (Class<?> screen : new Class<?>[] {GroVoWords.class, GroVoSentences.class, GroVoPronunciation.class,
            GroVoLearnLog.class, GroVoSettings.class, GroVoAbout.class, GroVoSuccess.class, GroVoWeb.class}) {
      // Every screen's manifest parent is the main screen, so Up always lands there.
      assertEquals(GroVoMain.class.getName(),
              main.getPackageManager().getActivityInfo(new ComponentName(main, screen), 0).parentActivityName);
    }
  }

  @Test
  public void webReaderLoadsPagesColoursWordsFollowsLinksAndGoesBack() throws Exception {
    GroVoMain main = start();
    String site = serve("text/html; charset=UTF-8", Map.of(
            "/a.html", page("<h1>Labas</h1><p>Aš esu čia. Mano dviratis 4A.</p><a href=\"/b.html\">Kitas puslapis</a>"
                    + "<a href=\"http://other.example/x.html\">Svetimas</a><img src=\"/i.png\">"),
            "/b.html", page("<p>Jis yra čia.</p>"),
            "/i.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"))));
    GroVoWeb web = open(main, R.id.menu_web, GroVoWeb.class);
    await(() -> shownTexts(web).size() == 1);
    // Opening the reader first shows a single error line.
    assertTrue(shownTexts(web).get(0).startsWith("Error: "));

    go(web, "localhost:1/a.html");
    assertEquals("https://localhost:1/a.html", text(web, R.id.url_field));

    Menu menu = new RoboMenu(web);
    web.onCreateOptionsMenu(menu);
    web.onOptionsItemSelected(menu.findItem(R.id.action_graphics));
    // Graphics are turned on here, so the page's image is fetched, and the title then offers to
    // turn them off.
    assertEquals("Turn off Graphics", menu.findItem(R.id.action_graphics).getTitle().toString());
    go(web, site + "/a.html");
    await(() -> shownTexts(web).contains("[image]"));
    // The heading, the paragraph and the on-site link are shown with the image; the link to
    // another host is not.
    assertEquals(Arrays.asList("Labas", "Aš esu čia. Mano dviratis 4A.", "Kitas puslapis", "[image]"), shownTexts(web));
    assertEquals("You know 60% of these words.", ShadowToast.getTextOfLatestToast());
    // The image child really received a drawable from the served icon.
    assertTrue(((ImageView) ((LinearLayout) web.findViewById(R.id.content_layout)).getChildAt(3)).getDrawable() != null);

    ((LinearLayout) web.findViewById(R.id.content_layout)).getChildAt(2).performClick();
    // Tapping the link text loads the second page.
    await(() -> shownTexts(web).equals(Arrays.asList("Jis yra čia.")));
    assertEquals("You know 100% of these words.", ShadowToast.getTextOfLatestToast());
    web.onBackPressed();
    await(() -> shownTexts(web).contains("[image]"));
    // Back returns to the first page and restores its address.
    assertEquals(site + "/a.html", text(web, R.id.url_field));

    web.onOptionsItemSelected(menu.findItem(R.id.action_home));
    await(() -> shownTexts(web).size() == 1);
    assertEquals("", text(web, R.id.url_field));
    web.onBackPressed();
    web.onBackPressed();
    // The first three presses still have history to step through; only the fourth finishes the
    // screen.
    web.onBackPressed();
    assertFalse(web.isFinishing());
    web.onBackPressed();
    assertTrue(web.isFinishing());
  }

  @Test
  public void speakerSpeaksAtARateRepeatsAndIsSilentWithoutSound() {
    // The checks below read the engine through Speaker.getInstance().
    Speaker speaker = new Speaker(new TextToSpeech(RuntimeEnvironment.getApplication(), null));
    speaker.speak("Labas", 0f);
    assertEquals("Labas", tts().getLastSpokenText());
    // A rate of 0 is spoken at 10, in Lithuanian.
    assertEquals(10, spokenRate());
    assertEquals(new Locale("lit"), tts().getCurrentLanguage());

    speaker.speakWord("house");
    assertEquals("house", tts().getLastSpokenText());
    // speakWord switches to US English at rate 100.
    assertEquals(Locale.US, tts().getCurrentLanguage());
    assertEquals(100, spokenRate());

    speaker.repeatLastSpeech();
    assertEquals("Labas", tts().getLastSpokenText());
    // Repeating goes back to the Lithuanian sentence and its rate.
    assertEquals(10, spokenRate());
    speaker.speakLastWord();
    assertEquals("house", tts().getLastSpokenText());

    GroVoSplash.soundEnabled = false;
    speaker.speak("Ačiū", 1f);
    // With sound off, nothing new is spoken, and the list stays at four.
    assertEquals(4, tts().getSpokenTextList().size());
  }

  @Test
  public void easingInterpolatesRemapsAndEases() {
    assertEquals(12.5f, Easing.lerp(10, 20, 0.25f), 0f);
    // lerp does not clamp: t = 2 gives 10 + 2 × 10 = 30.
    assertEquals(30f, Easing.lerp(10, 20, 2f), 0f);
    // remapClamped maps 3, halfway through 2..4, to halfway along 0..100, and clamps inputs
    // outside 2..4 to the ends.
    assertEquals(50f, Easing.remapClamped(0, 100, 2, 4, 3), 0f);
    assertEquals(0f, Easing.remapClamped(0, 100, 2, 4, 1), 0f);
    assertEquals(100f, Easing.remapClamped(0, 100, 2, 4, 5), 0f);

    for (TimeInterpolator easing : new TimeInterpolator[] {Easing.LINEAR_INTERPOLATOR,
            Easing.EASE_IN_OUT_INTERPOLATOR, Easing.EASE_IN_INTERPOLATOR,
            Easing.EASE_OUT_INTERPOLATOR, Easing.DECELERATE_INTERPOLATOR}) {
      assertEquals(0f, easing.getInterpolation(0f), 1e-6f);
      assertEquals(1f, easing.getInterpolation(1f), 1e-6f);
      // Every curve runs from 0 to 1 and rises.
      assertTrue(easing.getInterpolation(0.6f) > easing.getInterpolation(0.4f));
    }
    assertEquals(0.3f, Easing.LINEAR_INTERPOLATOR.getInterpolation(0.3f), 1e-6f);
    // Ease-in stays below linear early on, while ease-out and decelerate stay above it.
    assertTrue(Easing.EASE_IN_INTERPOLATOR.getInterpolation(0.25f) < 0.25f);
    assertTrue(Easing.EASE_OUT_INTERPOLATOR.getInterpolation(0.25f) > 0.25f);
    assertTrue(Easing.DECELERATE_INTERPOLATOR.getInterpolation(0.25f) > 0.25f);
    assertEquals(0.5f, Easing.EASE_IN_OUT_INTERPOLATOR.getInterpolation(0.5f), 1e-6f);
    assertTrue(Easing.EASE_IN_OUT_INTERPOLATOR.getInterpolation(0.25f) < 0.25f);
    // Ease-in-out passes 0.5 at the middle, below linear before it and above linear after it.
    assertTrue(Easing.EASE_IN_OUT_INTERPOLATOR.getInterpolation(0.75f) > 0.75f);
  }
}
