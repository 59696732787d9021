/*
 * Builds a day-by-day history of the four learning counts off the main thread and shows it as HTML
 * in the log view. onCreate sets up the layout and action bar, then starts StatsTask. Its
 * doInBackground reads the targets and stored day stats from WordStore and builds the HTML, and
 * onPostExecute puts it into the TextView and hides the progress bar. Rows are coloured against
 * the targets only when at least one target is nonzero.
 */
package com.garravik.grovo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.garravik.grovo.R.id;
import com.garravik.grovo.R.layout;
import com.garravik.grovo.R.mipmap;
import com.garravik.grovo.R.string;

public class GroVoLearnLog extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout.learnlog);

    ActionBar actionbar=getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitle(string.app_name);
      actionbar.setTitle("  " + actionbar.getTitle());
      actionbar.setIcon(getResources().getDrawable(mipmap.ic_launcher));
    }

    // The empty String array becomes the task's whole parameter array, which is why doInBackground
    // can cast its Object[] to String[].
    new StatsTask().execute(new String[0]);
  }

  private class StatsTask extends AsyncTask {

    /**
     * Builds a yyyymmdd key. Calendar.MONTH counts from 0, so March (index 2) becomes "03", and
     * day 7 becomes "07".
     */
    private String dateKey(Calendar calendar) {
      String s = Integer.toString(calendar.get(Calendar.YEAR));
      String m = Integer.toString(calendar.get(Calendar.MONTH)+1);
      if (m.length() == 1) m = "0" + m;
      String d = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
      if (d.length() == 1) d = "0" + d;
      return s + m + d;
    }

    protected String buildSummary(String... list){
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND +
              Process.THREAD_PRIORITY_MORE_FAVORABLE);
      WordStore wordStore = WordStore.getInstance();
      // Slots 0 to 3 are the daily targets compared with the four day counts.
      int settings[] = wordStore.loadSettings();
      StringBuilder rowBuilder = new StringBuilder();
      rowBuilder.append("Words Added / Sentences Read / Sentences Listened To / Sentences Built" + "<br><br>");
      DayStatsHistory statsHistory = wordStore.loadDayStats();

      // LOAD DAY STATS LOG

      ArrayList<String> dateList = statsHistory.getDaysNewestFirst();
      if (dateList.size() == 0) {
        return rowBuilder.toString();
      }

      Calendar calendar = Calendar.getInstance();

      // Counts down the stored days still to print, and the loop ends once every stored day has
      // been reached.
      int cnt = dateList.size();

      // colour the rows only when at least one daily target is set
      boolean showStats = !(settings[0] == 0 && settings[1] == 0 && settings[2] == 0 && settings[3] == 0);

      boolean done = false;
      // Walks backwards one calendar day at a time from today. Days with no entry still get a row,
      // shown as zeros and in red when colouring is on.
      while (!done) {

        // GENERATE CALENDAR DATE STRING in year-month-day format.

        String key = dateKey(calendar);

        DayStats dayStats = statsHistory.getDayStats(key);
        if (dayStats == null) {
          // THERE ARE NO STATS FOR THAT DAY
          if (showStats) {
            rowBuilder.append("<font color=#ff0000>");
          }
          // key holds yyyymmdd, so the substrings split it into year, month and day with hyphens
          // between them.
          rowBuilder.append(key.substring(0, 4)).append("-").append(key.substring(4, 6)).append("-").append(key.substring(6)).append(": ")
                  .append(0).append(" / ").append(0).append(" / ").append(0).append(" / ").append(0);
          rowBuilder.append("\n");
          if (showStats) {
            rowBuilder.append("</font>");
          }
          rowBuilder.append("<br>");
        }
        else {
          if (showStats) {
            // CHECK THE DAY STATS VALUES agains the SETTINGS VALUES
            if (dayStats.getWordsAdded() >= settings[0] && dayStats.getSentencesRead() >= settings[1] && dayStats.getSentencesListened() >= settings[2] && dayStats.getSentencesBuilt() >= settings[3]) {
              rowBuilder.append("<font color=#228b22>");
            } else {
              rowBuilder.append("<font color=#ff0000>");
            }
          }
          rowBuilder.append(key.substring(0, 4)).append("-").append(key.substring(4, 6)).append("-").append(key.substring(6)).append(": ")
                  .append(dayStats.getWordsAdded()).append(" / ").append(dayStats.getSentencesRead()).append(" / ").append(dayStats.getSentencesListened()).append(" / ").append(dayStats.getSentencesBuilt());
          if (showStats) {
            rowBuilder.append("</font>");
          }
          rowBuilder.append("<br>");
          // Only days found in the history count towards the end condition.
          cnt--;
          if (cnt == 0) done = true;
        }

        calendar.add(Calendar.DATE, -1);

      }

      return rowBuilder.toString();
    }

    protected void showSummary(String logText) {
      TextView tv = (TextView)findViewById(id.logView);
      tv.setText(Html.fromHtml(logText));
      findViewById(id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Runs on the worker thread, which buildSummary sets to background priority plus one step more
     * favourable.
     */
    @Override
    protected Object doInBackground(Object[] list) {
      return buildSummary((String[])list);
    }

    @Override
    protected void onPostExecute(Object text) {
      showSummary((String)text);
    }
  }
}
