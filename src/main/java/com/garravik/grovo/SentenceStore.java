/*
 * Loads a language's word list and its example sentences from the app's assets and picks sentences
 * for practice. Only sentences whose word index is within the number of words in play are kept.
 * init builds the single shared instance, and getInstance returns null until init has run.
 * pickSentence sets currentIndex, lastIndex and currentWord, and the getCurrent methods read those
 * fields. loadSentences can be called again with a larger word count to append further sentences,
 * while reset clears all of this state and reloads from the start.
 */
package com.garravik.grovo;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class SentenceStore {

    private int lastIndex, currentIndex;
    private int wordCount;
    private int sentenceTotal;
    /**
     * Maps the window sizes 10, 20, 50 and 100 to the sentence line just before the first sentence
     * of that recent window; loadSentences rebuilds it on every call.
     */
    private HashMap windowStarts;
    private ArrayList<Sentence> sentences;
    private ArrayList<String> words, uniqueWords;
    /**
     * Uppercased word to its 1-based line position in the word list, keeping only the first time
     * the word appears.
     */
    private HashMap firstIndexByWord;
    private static WordStore wordStore;
    private String currentWord;
    private Context context;
    /**
     * Asset name of the tab-separated sentence file, kept so that loadSentences and reset can read
     * it again later.
     */
    private String sentencesFile;

    private static SentenceStore instance;

    private SentenceStore(Context _context, String languageCode) {
        context = _context;
        wordStore = WordStore.getInstance();
        String wordFile = languageCode + "-wordlist.dat";
        sentencesFile = languageCode + "-sentences.dat";
        // Words in play come from WordStore, scaled by the splash page size, and they limit which
        // sentences are loaded.
        wordCount = wordStore.getWordsInPlay(GroVoSplash.pageSize);
        Log.w("wordsInPlay", "(SentenceStore) Words = " + wordCount);
        words = new ArrayList<>();
        uniqueWords = new ArrayList<>();
        firstIndexByWord = new HashMap();
        String word, wordUpper;
        int wordIndex = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(wordFile)));
            while ((word = reader.readLine()) != null) {
                wordIndex++;
                word = word.split(" ")[0];              // Word currently followed by numeric word index
                words.add(word);                        // All words array
                // Map words to their first index
                wordUpper = word.toUpperCase(GroVoSplash.locale);
                // wordIndex is incremented before this point, so the first line of the file maps
                // to 1.
                if(!firstIndexByWord.containsKey(wordUpper)) firstIndexByWord.put(wordUpper, wordIndex);
            }
            reader.close();
        } catch (IOException e) {
            // On a read failure the trace is printed and construction goes on with the words read
            // so far.
            e.printStackTrace();
        }
        sentences = new ArrayList<>();
        loadSentences(wordCount);
    }

    protected static SentenceStore getInstance() {

        return instance;
    }

    private int getWindowStart(int recentRange) {
        Integer start = null;
        if(recentRange == GroVoMain.RANGE_LAST_10) start = (Integer) windowStarts.get(10);
        else if(recentRange == GroVoMain.RANGE_LAST_20) start = (Integer) windowStarts.get(20);
        else if(recentRange == GroVoMain.RANGE_LAST_50) start = (Integer) windowStarts.get(50);
        else if(recentRange == GroVoMain.RANGE_LAST_100) start = (Integer) windowStarts.get(100);
        // A missing entry, or a range that is not one of the four recent ranges, gives 0, which
        // means the whole sentence list.
        return (start == null) ? 0 : start;
    }

    protected static void init(Context context, String languageCode) {
        instance = new SentenceStore(context, languageCode);
    }

    private boolean sentenceContainsWord(Sentence sentence, String word) {
        // The word must be an uppercase key of firstIndexByWord; otherwise unboxing the null
        // result throws NullPointerException.
        int idx = (int) firstIndexByWord.get(word);
        if(sentence.getWordIndex() < idx) return false;                                                 // Sentence precedes the word's first use
        if(sentence.getWordIndex() == idx) return true;                                         // Is first used, can't do better
        // Only the text is uppercased, so the word must already be uppercase; it is inserted into
        // the regex unescaped and therefore acts as a pattern.
        return sentence.getText().toUpperCase(GroVoSplash.locale).matches(".*\\b" + word + "\\b.*");   // Search required
    }

    private boolean containsWord(String text, String word) {
        // Return true if any word in provided text string is matched by provided word string
        // Latter can be a regex or a word string
        // 'Pukka' match: must be whole word, so exclusions must be put in word form
        return text.toUpperCase(GroVoSplash.locale).matches(".*\\b" + word.toUpperCase(GroVoSplash.locale) + "\\b.*");
    }

    protected Spanned toSpanned(String html) {

        return((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html));
    }

    protected String getCurrentTitle() {

        return (sentences.get(currentIndex).getTitle());
    }

    protected ArrayList<String> getUniqueWords() {

        return uniqueWords;
    }

    protected String getCurrentLabel() {

        String label = sentences.get(currentIndex).getLabel();
        // A label of "0" is replaced by a fixed placeholder string.
        return (label.equals("0")) ? "SAMPLECO" : label;
    }

    protected String getCurrentSentence() {

        return sentences.get(currentIndex).getText();
    }

    protected ArrayList<String> getRecentWords() {
        // Get array of the most recent words, newest first
        ArrayList<String> list = new ArrayList<>();
        int count = 0;
        for(int idx = wordCount - 1; idx >= 0; idx--) {
            list.add(words.get(idx));
            // The count is tested after each add, so up to 101 words are returned.
            if(++count > 100) break;
        }
        return list;
    }

    protected ArrayList<String> getWordRange(int start, int length) {

        ArrayList<String> list = new ArrayList<>();
        // There is no bounds check, so a range past the end of words throws
        // IndexOutOfBoundsException.
        for(int idx = start; idx < start + length; idx++) {
            list.add(words.get(idx));
        }
        return list;
    }

    protected String getCurrentWord() {

        return currentWord;
    }

    protected ArrayList<Sentence> findSentences(String word, boolean bySource) {
        // Returns at most the 100 most recent matching sentences
        ArrayList<Sentence> found = new ArrayList<>();
        int count = 0;
        // Scanning from the end means the 100-match cap keeps the newest sentences, and the
        // reversal below restores file order.
        for (int idx = sentences.size() - 1; idx >= 0; idx--) {
            Sentence sentence = sentences.get(idx);
            if(bySource) {
                if (containsWord(sentence.getTitle(), word)) {
                    found.add(sentence);
                    if (++count == 100) break;
                }
            } else {
                if (containsWord(sentence.getText(), word)) {
                    found.add(sentence);
                    if (++count == 100) break;
                }
            }
        }
        ArrayList<Sentence> reversed = new ArrayList<>();   // Back to original order
        for (int idx = found.size() - 1; idx >= 0; idx--) {
            reversed.add(found.get(idx));
        }
        return(reversed);
    }

    protected int getRemaining(int recentRange) {

        // Counts the sentence lines from the window start up to sentenceTotal; with no window this
        // is sentenceTotal itself.
        return sentenceTotal - getWindowStart(recentRange);
    }

    protected ArrayList<String> getWords() {

        return(words);
    }

    protected int getWordCount() {
        return wordCount;
    }

    protected void loadSentences(int wordsInPlay) {

        Log.w("wordsInPlay", "(loadSentences) Words = " + wordsInPlay);
        wordCount = wordsInPlay;
        BufferedReader reader;
        String line, source, translation;
        String[] translationWords;
        int wordIdx;
        int lineIndex = 0;
        int i = -1, j = -1, k = -1, l = -1;          // Index of first recent sentence in current page

        try {
            reader  = new BufferedReader(new InputStreamReader(context.getAssets().open(sentencesFile)));

            while ((line = reader.readLine()) != null) {

                String[] fields = line.split("\t");
                wordIdx = Integer.parseInt(fields[0]);                  // Word index of the sentence

                if(i == -1 && wordIdx > (wordsInPlay - 10)) i = lineIndex - 1;   // Index of the sentence before this one
                if(j == -1 && wordIdx > (wordsInPlay - 20)) j = lineIndex - 1;
                if(k == -1 && wordIdx > (wordsInPlay - 50)) k = lineIndex - 1;
                if(l == -1 && wordIdx > (wordsInPlay - 100)) l = lineIndex - 1;

                // The break comes before lineIndex is incremented, so lineIndex ends as the number
                // of lines in play.
                if(wordIdx > wordsInPlay) break;                        // Only consider sentences that are in play

                // Lines at or below the previous sentenceTotal are skipped, so a later call with
                // more words in play appends only the newer lines.
                if(lineIndex > sentenceTotal) {

                    source = fields[1];
                    sentences.add(new Sentence(source, fields[2], fields[3], wordIdx));

                    // Collect the words of the translation
                    translation = fields[3];
                    StringBuilder cleanTranslation = new StringBuilder();
                    for(int idx = 0; idx < translation.length(); idx++) {
                        char ch = translation.charAt(idx);
                        // Keeps letters, apostrophes, hyphens and spaces, so "don't-stop!" becomes
                        // "don't-stop".
                        if(Character.isLetter(ch) || ch == '\'' || ch == '-' || ch == ' ') {
                            cleanTranslation.append(ch);
                        }
                    }
                    translationWords = cleanTranslation.toString().split(" ");
                    for(String s: translationWords) {
                        s = s.trim().toUpperCase(GroVoSplash.locale);
                        // Runs of spaces produce empty pieces when split, and these are skipped
                        // here.
                        if(s.length() == 0) continue;
                        uniqueWords.add(s);
                    }
                }
                lineIndex++;
            }
            // uniqueWords keeps growing across calls, so it is sorted and the adjacent duplicates
            // are dropped on every load.
            Collections.sort(uniqueWords);
            String prevWord = "";
            ArrayList<String> sorted = new ArrayList<>();
            for(String word: uniqueWords) {
                // Drops entries that start with an apostrophe or a hyphen.
                if(!Character.isLetter(word.charAt(0))) continue;
                if(!word.equals(prevWord)) {
                    sorted.add(word);
                    prevWord = word;
                }
            }
            uniqueWords = sorted;

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 means that no line crossed the threshold, or that the very first one did; both cases
        // map to the start of the list.
        i = (i < 0) ? 0 : i;
        j = (j < 0) ? 0: j;
        k = (k < 0) ? 0: k;
        l = (l < 0) ? 0: l;
        windowStarts = new HashMap();
        windowStarts.put(10, i);
        windowStarts.put(20,j);
        windowStarts.put(50,k);
        windowStarts.put(100,l);
        // For example, 41 lines in play give lineIndex 41 and a sentenceTotal of 40, the exclusive
        // upper bound used by the random pick.
        sentenceTotal = (lineIndex > 0) ? lineIndex - 1 : 0;   // Index of the last sentence line read
        // While at most one sentence is loaded, the load is retried with 10 more words in play,
        // because the random pick needs at least two candidates.
        if(sentences.size() <= 1) loadSentences(wordsInPlay + 10);
    }

    protected boolean pickSentence(int recentRange) {
        if(recentRange != GroVoMain.RANGE_SINGLE && recentRange != GroVoMain.RANGE_TROUBLESOME) {
            int windowStart = getWindowStart(recentRange);  // 0 if all
            // A window of fewer than two sentences has no new one to pick: use every sentence.
            if(sentenceTotal - windowStart < 2) windowStart = 0;
            do {
                // Picks from windowStart up to, but excluding, sentenceTotal, other than lastIndex.
                currentIndex = new Random().nextInt(sentenceTotal - windowStart) + windowStart;
            } while (currentIndex == lastIndex);
            // Storing the pick lets the next call avoid repeating it, and gives the word search
            // its starting point.
            lastIndex = currentIndex;
            return true;                                    // Success
        }
        // Word-search mode: RANGE_SINGLE checks the current word, and RANGE_TROUBLESOME checks
        // every word that WordStore lists as troublesome.
        ArrayList<String> checkWords =  new ArrayList<>();
        if(recentRange == GroVoMain.RANGE_SINGLE) {
            checkWords.add(currentWord);
        } else {
            checkWords = wordStore.getTroublesomeWords();
        }
        ArrayList<String> checkWordsUpper = new ArrayList<>();
        for(String s: checkWords) checkWordsUpper.add(s.toUpperCase(GroVoSplash.locale));

        int start = lastIndex;

        int pick = 1;
        if(recentRange == GroVoMain.RANGE_TROUBLESOME) {
            // Skip a random number of sentences when there are many of them
            pick = (sentences.size() / 2000);
            try {
                pick = (pick > 1) ? new Random().nextInt(pick) : 1;  // Randomise skip factor
                if(pick < 1) pick = 1;
            } catch (IllegalArgumentException e) {
                pick = 1;
            }
        }
        int idx = start + pick;
        // Wraps to the start when the step runs past the end of the list.
        if(idx >= sentences.size()) idx = 0;
        int firstIdx = idx;
        for(;;) {
            Sentence sentence = sentences.get(idx);
            for(int i = 0; i < checkWordsUpper.size(); i++) {
                // currentWord is overwritten with each word tested, so after a failed search it
                // holds the last word tried, in uppercase.
                currentWord = checkWordsUpper.get(i);
                if(sentenceContainsWord(sentence, currentWord)) {
                    currentIndex = idx;
                    lastIndex = idx;
                    return true;
                }
            }
            idx++;
            if(idx == sentences.size()) idx = 0;
            // Stops after one full circular pass, so an empty word list or no matching sentence
            // ends the loop.
            if(idx == firstIdx) break;      // Gone all the way round
        }
        // No (or no more) sentences for a previously unpicked word?  Doesn't advance lastIndex
        Toast.makeText(this.context, "No relevant sentences yet available.", Toast.LENGTH_LONG).show();

        // On failure, currentIndex and lastIndex keep their previous values, so the shown sentence
        // does not change.
        return false;
    }

    protected void reset() {

        // WordStore is cleared first so that the words-in-play count read next reflects the reset
        // data.
        wordStore.clearData();
        wordCount = wordStore.getWordsInPlay(GroVoSplash.pageSize);
        Log.w("wordsInPlay", "WordsInPlay after reset = " + wordCount);

        uniqueWords = new ArrayList<>();
        sentences = new ArrayList<>();
        // Setting sentenceTotal to 0 lets loadSentences append lines again, because it skips every
        // line at or below this value.
        sentenceTotal = 0;
        currentIndex = 0;
        lastIndex = 0;                                  // Index of last previously seen string
        windowStarts = new HashMap();
        currentWord = "";

        loadSentences(wordCount);

        // Progress and the saved count are updated only after loading, using the count that
        // loadSentences may have raised through its retry.
        GroVoMain.instance.resetProgress(wordCount);

        wordStore.saveWordsInPlay(wordCount);
    }

    protected void setCurrentWord(String value) {
        currentWord = value;
    }
}
