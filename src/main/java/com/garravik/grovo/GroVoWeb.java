/*
 * Fetches a web page, keeps only its paragraphs, headings, links and, optionally, images, and
 * shows them as a column of views with each word coloured by where it falls in the app's word
 * list. loadUrl records history, derives the host and starts PageFetchTask, whose onPostExecute
 * calls renderPage; that parses the HTML with Jsoup and steps through the elements with
 * processNextElement. An image pauses that loop: ImageLoadTask fetches it off the UI thread and
 * resumes the loop when done, so content keeps page order. Text from shown blocks is also cut into
 * sentence segments, which are read aloud one at a time, each utterance's onDone starting the
 * next.
 */
package com.garravik.grovo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GroVoWeb extends AppCompatActivity
{
  /**
   * The first commonWordCount entries of allWords, held as a subList view rather than a copy;
   * words found here are coloured black and counted as known.
   */
  private List commonWords;
  private ArrayList allWords;
  private EditText urlField;
  /**
   * Host of the page being loaded, parsed in loadUrl; off the home site, links whose absolute URL
   * does not contain it are dropped.
   */
  private String host = "";
  /**
   * True for the fixed home host and after an empty page; it turns off word colouring, blanks the
   * URL field and lets links to any host through.
   */
  private boolean isGroVoHost = false;
  private Menu menu;
  /**
   * Sentence pieces for reading aloud, appended by splitSegments as blocks render; PageFetchTask's
   * constructor replaces it with an empty list on each load.
   */
  private ArrayList segments;
  /**
   * Index of the segment last sent to the speaker; -1 makes the first increment in readNextSegment
   * give 0.
   */
  private int readIndex = -1;
  private int commonWordCount;
  /**
   * Built from the static language code when the activity object is created, so GroVoSplash must
   * have set that code before.
   */
  private String homeUrl = "https://wordweb.example/app/" + GroVoSplash.languageCode + "_websites.html";
  private SeekBar speedBar;
  /**
   * Stack of visited URLs whose last entry is the current page; loadUrl pushes unless called from
   * onBackPressed.
   */
  private ArrayList history;
  private boolean reading = false;
  /**
   * Together with lastImageUrl, used to skip a block that repeats the one just before it;
   * renderPage clears both for each page.
   */
  private String lastText = "";
  private String lastImageUrl = "";
  /**
   * Static, so the graphics choice outlives this activity instance for the life of the process; it
   * starts false.
   */
  private static boolean graphicsEnabled;
  /**
   * Known words are those in the common list; totalWords also counts other list words, while words
   * not in the list count in neither.
   */
  private int knownWords;
  private int totalWords;
  /**
   * Every element of the body in document order, with elementIndex marking the one being handled;
   * both are fields so an image task can resume where the loop paused.
   */
  private Elements elements;
  private int elementIndex = -1;
  /**
   * Number of text blocks counted as shown; if it is still zero at the end, the empty-page message
   * appears.
   */
  private int shownCount = 0;
  /**
   * False when the fetch failed, so no percentage is shown for an error page.
   */
  private boolean showStats;

  // Text sizes
  private static int paragraphSize = 16;
  private static int heading1Size = 26;
  private static int heading2Size = 22;
  private static int heading3Size = 20;
  private static int heading4Size = 18;
  /**
   * Link text size, used unless a heading or paragraph child of an empty-text link sets another
   * size.
   */
  private static int linkSize = 18;

  // Other interface controls
  private View contentLayout;
  private ScrollView scrollView;

  /**
   * Adds a new TextView
   * @param contents      Text contents
   * @param fontSize      Font point size
   * @param bgColor       Background color
   * @param fontColor     Font color
   * @param isLink        true if this is actually a link
   * @return              The generated TextView or null
   */

  private TextView addTextView(String contents, float fontSize, int bgColor, int fontColor, boolean isLink)
  {
    // Trimming first makes whitespace-only content count as empty and lets the lastText comparison
    // ignore surrounding spaces.
    contents = contents.trim();

    if (contents.equals("")) // Has to be AFTER trim
    {
      return null;
    }

    // A block identical to the previous one is not shown again; the null result also tells the
    // link branch to add no click listener.
    if (contents.equals(lastText))
    {
      return null;
    }

    lastText = contents;

    TextView result = new TextView(this);
    // Text goes through highlightWords, which escapes it and wraps list words in font tags, and
    // then through SentenceStore's toSpanned.
    result.setText(SentenceStore.getInstance().toSpanned(highlightWords(contents)));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(20,20,20,20);
    result.setLayoutParams(params);
    result.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    result.setTextColor(fontColor);

    if (isLink)
    {
      // Links are marked only by underlining; the colour stays the one the caller passed.
      result.setPaintFlags(result.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    result.setBackgroundColor(bgColor);
    result.setTextIsSelectable(true);

    ((LinearLayout)contentLayout).addView(result);

    return result;
  }

  private void splitSegments(String html)
  {
    // The split is on a literal dot; the regex needs the escape. Dots are dropped from the output.
    // A piece that does not start with a space is glued onto the previous segment. For example,
    // "Hello. World" gives "Hello" and "World". The first piece that is not empty starts a new
    // segment, even after a leading dot.
    String[] array = html.split("\\.");
    // Remembers where this call's segments begin, so the first piece starts a new segment rather
    // than being glued onto the last sentence of an earlier block.
    int first = segments.size();

    for (int f = 0; f < array.length; f++)
    {
      if (array[f].length() == 0)
      {
        continue;
      }

      if (segments.size() == first)
      {
        segments.add(array[f]);
      }
      else if (array[f].charAt(0) != ' ')
      {
        // No space after the dot: join with the previous segment
        segments.set(segments.size() - 1, segments.get(segments.size()  - 1) + array[f]);
      }
      else
      {
        // Trimming removes the leading space that marked the piece as a new sentence.
        segments.add(array[f].trim());
      }
    }
  }

  private void loadUrl(String url, boolean fromHistory)
  {
    if (!fromHistory)
    {
      history.add(url);
    }

    int offset = (url.startsWith("http://"))? 7 : 8;
    int cutPoint = url.indexOf('/', offset);
    host = (cutPoint == -1)? url.substring(offset) : url.substring(offset, cutPoint);
    isGroVoHost = (host.equals("wordweb.example"));

    if (isGroVoHost)
    {
      urlField.setText("");
    }
    else
    {
      urlField.setText(url);
    }

    // The fetch runs off the UI thread and nothing is cleared here, so the old page stays visible
    // until renderPage replaces it.
    new PageFetchTask(url).execute(new String[0]);
  }

  private void appendWord(String word, StringBuffer buffer)
  {
    String color;
    // Matching uses the lowercase form in the app locale, while the original casing is what gets
    // shown.
    String lower = word.toLowerCase(GroVoSplash.locale);

    // commonWords is checked first because it is part of allWords; otherwise a common word would
    // take the gray branch.
    if (commonWords.contains(lower))
    {
      color = "black";
      knownWords++;
      totalWords++;
    }
    else if (allWords.contains(lower))
    {
      color = "gray";
      totalWords++;
    }
    else
    {
      // Words not in the list at all are purple and are left out of totalWords.
      color = "purple";
    }

    buffer.append("<font color=\"" + color + "\">" + word + "</font>");
  }

  /**
   * Handles one element and returns true when the caller should go on to the next; false means
   * stop, either because the list is finished or because an image task will resume the loop.
   */
  private boolean processNextElement()
  {
    // Past the last element the page is finished. For example, 37 known of 50 counted gives 37 *
    // 100 / 50 = 74 percent; integer division rounds down, and the totalWords > 0 check avoids
    // dividing by zero.
    if (++elementIndex >= elements.size())
    {
      if (!isGroVoHost && showStats && totalWords > 0)
      {
        Toast.makeText(this, "You know " + (knownWords * 100 / totalWords) + "% of these words.", Toast.LENGTH_LONG).show();
      }

      if (shownCount == 0)
      {
        // Setting the flag before addTextView makes highlightWords escape the message instead of
        // colouring its words.
        isGroVoHost = true;
        addTextView("No content to display!", paragraphSize, Color.WHITE, Color.BLACK, false);
      }

      return false;
    }

    Element element = elements.get(elementIndex);
    final String link;
    String text = null;

    if (element.tagName().equals("p"))
    {
      // ownText takes only the element's direct text, so text inside nested tags such as b or span
      // is left out, and those child tags match no branch here.
      text = element.ownText();
      addTextView(text, paragraphSize, Color.WHITE, Color.BLACK, false);
      // Each block feeds the reading segments even when addTextView drops it as a repeat.
      splitSegments(element.ownText());
      shownCount++;
    }
    else if (element.tagName().equals("h1"))
    {
      text = element.ownText();
      addTextView(text, heading1Size, Color.WHITE, Color.BLACK, false);
      splitSegments(element.ownText());
      shownCount++;
    }
    else if (element.tagName().equals("h2"))
    {
      text = element.ownText();
      addTextView(text, heading2Size, Color.WHITE, Color.BLACK, false);
      splitSegments(element.ownText());
      shownCount++;
    }
    else if (element.tagName().equals("h3"))
    {
      text = element.ownText();
      addTextView(text, heading3Size , Color.WHITE, Color.BLACK, false);
      splitSegments(element.ownText());
      shownCount++;
    }
    else if (element.tagName().equals("h4"))
    {
      text = element.ownText();
      addTextView(text, heading4Size, Color.WHITE, Color.BLACK, false);
      splitSegments(element.ownText());
      shownCount++;
    }
    else if (element.tagName().equals("img"))
    {
      // With graphics off, images are skipped and the loop continues synchronously.
      if (!graphicsEnabled)
      {
        return true;
      }

      // abs:src resolves a relative source against the base URI set in renderPage.
      String src = element.attr("abs:src").trim();

      if (src.equals(""))
      {
        return true;
      }

      if (src.equals(lastImageUrl))
      {
        return true;
      }

      lastImageUrl = src;

      // SVG files are skipped because BitmapFactory does not decode them.
      String[] avoid = {".svg"};
      String url = src.toLowerCase(GroVoSplash.locale);

      for (String s: avoid)
      {
        if (url.endsWith(s))
        {
          return true;
        }
      }

      // The image task continues processing the remaining elements when it finishes
      ImageLoadTask task = new ImageLoadTask(this, src);
      task.execute(new String[0]);
      // Returning false ends the current loop; ImageLoadTask.showImage restarts it after adding
      // the picture, which keeps images in page order.
      return false;
    }
    else if (element.tagName().equals("a"))
    {
      // text() includes all descendant text, unlike the ownText used for blocks.
      text = element.text().trim();
      int size = linkSize;

      if (text.equals(""))
      {
        if (element.childrenSize() > 0)
        {
          Elements children = element.children();

          for (int i = 0; i < children.size(); i++)
          {
            Element child = children.get(i);

            if (child.tagName().equals("h1"))
            {
              size = heading1Size;
              text = child.text().trim();
              shownCount++;
            }
            else if (child.tagName().equals("h2"))
            {
              size = heading2Size;
              text = child.text().trim();
              shownCount++;
            }
            else if (child.tagName().equals("h3"))
            {
              size = heading3Size;
              text = child.text().trim();
              shownCount++;
            }
            else if (child.tagName().equals("h4"))
            {
              size = heading4Size;
              text = child.text().trim();
              shownCount++;
            }
            else if (child.tagName().equals("p"))
            {
              size = paragraphSize;
              text = child.text().trim();
              shownCount++;
            }
          }
        }
      }
      else
      {
        shownCount++;
      }

      // abs:href gives the link's absolute form, resolved against the page URL; the variable is
      // final so the click listener can capture it.
      link = element.attr("abs:href");

      if (!isGroVoHost)
      {
        // Off the home site, only links whose URL contains the current host string are kept, so
        // browsing stays on one site.
        if (!link.contains(host))
        {
          return true;
        }
      }

      // Any link containing # is dropped, in-page anchors included, as are PDF, MP3 and DOC files
      // and mail links below.
      if (link.contains("#"))
      {
        return true;
      }

      String[] filter = { ".pdf", ".mp3", ".doc" };
      String lower = link.toLowerCase(GroVoSplash.locale);

      for (String s: filter)
      {
        if (lower.endsWith(s))
        {
          return true;
        }
      }

      if (lower.startsWith("mailto:"))
      {
        return true;
      }

      TextView textView = addTextView(text, size, Color.WHITE, Color.BLACK, true);

      if (textView == null)
      {
        return true;
      }

      textView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // A click loads the link as a new page and pushes it onto history.
          loadUrl(link, false);
        }
      });
    }

    return true;
  }

  private void startReading()
  {
    reading = true;
    readNextSegment();
  }

  private void restartReading()
  {
    // -1 makes readNextSegment begin at segment 0, while startReading on its own resumes after the
    // last segment sent.
    readIndex = -1;
    startReading();
  }

  private void stopReading()
  {
    // Clearing the flag stops the chain at the next onDone; the utterance already playing is not
    // cut off here.
    reading = false;
    menu.findItem(R.id.action_read_page).setTitle("Start Page Reading from Beginning");
  }

  /**
   * Letters and wordJoiners characters start or extend a word. Digits only extend a word that is
   * already started. For example, "A4 paper" yields "A4" and "paper", while in "4A" the 4 is left
   * uncoloured. The result is HTML with font tags; other text is escaped.
   */
  public String highlightWords(String text)
  {
    // On the home site, and for the empty-page message, text is only escaped, so nothing is
    // coloured or counted.
    if (isGroVoHost)
    {
      return TextUtils.htmlEncode(text);
    }

    StringBuffer result = new StringBuffer();
    StringBuffer word = new StringBuffer();
    boolean isWord = false;

    for (int f = 0; f < text.length(); f++)
    {
      char ch = text.charAt(f);

      if (Character.isLetter(ch) || GroVoSplash.wordJoiners.indexOf(ch) != -1)
      {
        word.append(ch);
        isWord = true;
      }
      else
      {
        if (Character.isDigit(ch) && isWord)
        {
          word.append(ch);
        }
        else
        {
          if (isWord)
          {
            appendWord(word.toString(), result);
            word = new StringBuffer();
          }

          // Each non-word character is escaped on its own, so a < in the page shows as text rather
          // than opening a tag.
          result.append(TextUtils.htmlEncode(String.valueOf(ch)));
          isWord = false;
        }
      }
    }

    // A word that runs to the end of the text has no following separator to flush it, so it is
    // flushed here.
    if (word.toString().length() > 0)
    {
      appendWord(word.toString(), result);
    }

    return result.toString();
  }

  /**
   * Renders a page to the View
   * @param response HTML or error message
   * @param url      The URL.
   */

  protected void renderPage(String response, String url, boolean showStats)
  {
    // Stored for processNextElement, which shows the toast at the end of the loop, possibly after
    // image tasks have run.
    this.showStats = showStats;

    ((LinearLayout)contentLayout).removeAllViews();

    try
    {
      // Per-page counters and repeat guards are reset before parsing, so nothing carries over from
      // the previous page.
      shownCount = 0;
      knownWords = totalWords = 0;
      lastText = lastImageUrl = "";
      Document doc = Jsoup.parse(response);
      // The base URI lets abs:src and abs:href resolve relative links.
      doc.setBaseUri(url);
      // select("*") returns the body and all its descendants in document order, so blocks nested
      // in other tags are still reached.
      elements = doc.body().select("*"); // Just a huge list

      if (elements.size() > 0)
      {
        elementIndex = -1;

        // Runs until the list ends or an image task takes over.
        while(processNextElement())
        {
        }
      }

      // Scrolls to the top now, even though images may still arrive later.
      scrollView.scrollTo(0, 0);
    }
    catch (Exception e)
    {
      // Any failure during parsing or view building is shown as a toast with its exception class
      // and message.
      Toast.makeText(this, e.getClass() + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  protected void readNextSegment()
  {
    if (!reading)
    {
      return;
    }

    // Running past the last segment ends reading and resets the menu title.
    if (++readIndex >= segments.size())
    {
      stopReading();
      return;
    }

    // The speech rate is the seek bar progress divided by 100, so 150 gives 1.5; the utterance id
    // carries the segment index.
    Speaker.getInstance().speakUtterance((String)segments.get(readIndex), speedBar.getProgress() / 100f, "id" + readIndex);
  }

  @Override
  public void onBackPressed()
  {
    // The current page is popped first; if it was the only entry the activity closes, otherwise
    // the previous URL loads without being pushed again.
    history.remove(history.size() - 1);

    if (history.size() == 0)
    {
      finish();
    }
    else
    {
      loadUrl((String)history.get(history.size() - 1), true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.app_name);
      actionBar.setTitle("  " + actionBar.getTitle());
      actionBar.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
    }

    // The first getWordCount() words of the store form the common set, and commonWords is a view
    // into allWords.
    commonWordCount = SentenceStore.getInstance().getWordCount();
    allWords = SentenceStore.getInstance().getWords();
    commonWords = allWords.subList(0, commonWordCount);
    history = new ArrayList();
    urlField = (EditText)findViewById(R.id.url_field);
    urlField.setInputType(InputType.TYPE_CLASS_TEXT);
    urlField.setMaxLines(1);

    Button goButton = (Button)findViewById(R.id.go_button);

    goButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String url = urlField.getText().toString();

        if (!url.startsWith("http"))
        {
          url = "https://" + url.trim();
        }

        loadUrl(url, false);
      }
    });

    speedBar = (SeekBar)findViewById(R.id.speed_bar);
    LinearLayout speedLayout = (LinearLayout)findViewById(R.id.speed_layout);

    // Without sound the speed control is hidden, and onCreateOptionsMenu hides the read item as
    // well.
    if (!GroVoSplash.soundEnabled)
    {
      speedLayout.setVisibility(View.GONE);
    }

    scrollView = (ScrollView)findViewById(R.id.scroll_view);
    contentLayout = findViewById(R.id.content_layout);
    contentLayout.setBackgroundColor(Color.WHITE);

    // history must already exist here, because this call pushes the home URL as its first entry.
    loadUrl(homeUrl, false);

    // The listener is set on the shared Speaker's engine and replaces any listener set on that
    // engine before.
    Speaker.getInstance().getTts().setOnUtteranceProgressListener(new UtteranceProgressListener()
    {
      @Override
      public void onStart(String s)
      {
      }

      @Override
      public void onDone(String s)
      {
        // onDone arrives on a text-to-speech thread; moving to the UI thread keeps segments and
        // readIndex on one thread and lets readNextSegment change the menu.
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            readNextSegment();
          }
        });
      }

      @Override
      public void onError(String s)
      {
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_web, menu);
    // Kept for stopReading and the item toggles, which look up items by id.
    this.menu = menu;

    if (!GroVoSplash.soundEnabled)
    {
      menu.findItem(R.id.action_read_page).setVisible(false);
    }

    // The action_read_from_start item is shown only while reading is paused.
    menu.findItem(R.id.action_read_from_start).setVisible(false);
    menu.findItem(R.id.action_graphics).setTitle((graphicsEnabled)? "Turn off Graphics" : "Turn on Graphics");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    if (id == R.id.action_close)
    {
      finish();
    }
    else if (id == R.id.action_home)
    {
      loadUrl(homeUrl, false);
    }
    else if (id == R.id.action_graphics)
    {
      graphicsEnabled = !graphicsEnabled;
      item.setTitle((graphicsEnabled)? "Turn off Graphics" : "Turn on Graphics");
    }
    else if (id == R.id.action_read_page)
    {
      // Pausing keeps readIndex, so action_read_from_start calls startReading and continues after
      // the last segment sent, while choosing this item again calls restartReading and begins at
      // segment 0.
      if (reading)
      {
        item.setTitle("Read Page from Start");
        menu.findItem(R.id.action_read_from_start).setVisible(true);
        stopReading();
      }
      else
      {
        item.setTitle("Stop/Pause Page Reading");
        menu.findItem(R.id.action_read_from_start).setVisible(false);
        restartReading();
      }
    }
    else if (id == R.id.action_read_from_start)
    {
      menu.findItem(R.id.action_read_page).setTitle("Stop/Pause Page Reading");
      menu.findItem(R.id.action_read_from_start).setVisible(false);
      startReading();
    }

    return true;
  }

  /**
   * Page fetcher
   */

  class PageFetchTask extends AsyncTask
  {
    private String url;
    private boolean success = true;

    protected PageFetchTask(String url)
    {
      this.url = url;
      // Segments are reset when the task is created, on the UI thread in loadUrl, before the new
      // page renders.
      segments = new ArrayList();
    }

    protected String fetchPage(String... urls)
    {
      StringBuffer result = new StringBuffer();

      try
      {
        URL pageUrl = new URL(url);
        URLConnection connection = pageUrl.openConnection();
        // The request carries a desktop browser user agent, so the server answers as it would to
        // that browser.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.0.0 Safari/537.36");
        connection.connect();
        String contentType = connection.getContentType();
        String charset = "UTF-8";

        if (contentType != null)
        {
          // The charset is taken from Content-Type, with UTF-8 as the default. For example,
          // "text/html; charset=ISO-8859-1" and "text/html; charset=ISO-8859-1; q=1" give "ISO-8859-1".
          int index = contentType.indexOf("charset=");

          if (index != -1)
          {
            index += 8;
            int end = contentType.indexOf(";", index);

            if (end == -1)
            {
              end = contentType.length();
            }

            charset = contentType.substring(index, end);
          }
        }

        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset)))
        {
          String inputLine;

          // readLine drops line endings, so lines are joined with nothing between them.
          while ((inputLine = in.readLine()) != null)
          {
            result.append(inputLine);
          }
        }

        result.append("No exception");
      }
      catch (Exception e)
      {
        // On failure the error message becomes a paragraph of the page, and success set to false
        // keeps the stats toast off.
        result.append("<p>Error: " + e.getMessage() + "</p>");
        success = false;
      }

      return result.toString();
    }

    protected void showPage(String html)
    {
      renderPage(html, url, success);
    }

    @Override
    protected Object doInBackground(Object[] objects)
    {
      return fetchPage((String[])objects);
    }

    @Override
    protected void onPostExecute(Object o)
    {
      // onPostExecute runs on the UI thread, where renderPage may change views.
      showPage((String)o);
    }
  }

  /**
   * Image loader
   */

  class ImageLoadTask extends AsyncTask
  {
    private String imageUrl;
    private Context context;
    private Bitmap bitmap;
    /**
     * Set only after a stream was read; on failure it stays false, so no view is added but the
     * loop still resumes.
     */
    private boolean loaded = false;

    protected ImageLoadTask(Context context, String imageUrl)
    {
      this.context = context;
      this.imageUrl = imageUrl;
    }

    protected String fetchImage(String... listUrls)
    {
      try
      {
        URL url = new URL(imageUrl);
        URLConnection connection = url.openConnection();
        connection.connect();
        try (InputStream in = connection.getInputStream(); BufferedInputStream bis = new BufferedInputStream(in))
        {
          bitmap = BitmapFactory.decodeStream(bis);
        }
        loaded = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      return "";
    }

    protected void showImage(String contents)
    {
      if (loaded)
      {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        ((LinearLayout)contentLayout).addView(imageView);
        imageView.requestLayout();
      }

      // Processing resumes after the image whether or not it loaded, so a failed image does not
      // stop the page.
      while(processNextElement())
      {
      }
    }

    @Override
    protected Object doInBackground(Object[] objects)
    {
      return fetchImage((String[])objects);
    }

    @Override
    protected void onPostExecute(Object o)
    {
      showImage((String)o);
    }
  }
}
