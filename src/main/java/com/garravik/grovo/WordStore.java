/*
 * Singleton built by init(context) that keeps the app's small data files in private storage: ten
 * comma-separated settings, a comma-separated list of troublesome words, a words-in-play number,
 * and one yyyyMMdd.log file of four counts per day. Every read goes through readFile, which yields
 * an empty string when a file is missing or unreadable, and each loader then falls back to a
 * default. Troublesome words are cached in memory on first read; adding or removing changes the
 * cache and then rewrites the whole file. getInstance returns null until init runs.
 */
package com.garravik.grovo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class WordStore {

	// Setting indexes
	protected static int SETTING_1 = 1;
	protected static int SETTING_2 = 2;
	protected static int SETTING_3 = 3;
	protected static int SETTING_4 = 4;
	protected static int SETTING_5 = 5;
	protected static int SETTING_6 = 6;
	protected static int SETTING_7 = 7;
	protected static int SETTING_8 = 8;
	protected static int SETTING_9 = 9;
	
    protected static int SETTING_0 = 0;
       
    /**
     * Values for the type argument of addToDayStats, one per DayStats count.
     */
    protected static int TYPE_WORDS_ADDED = 1;
    protected static int TYPE_SENTENCES_READ = 2;
    protected static int TYPE_SENTENCES_LISTENED = 3;
    protected static int TYPE_SENTENCES_BUILT = 4;
    
	Context context;
	
	private ArrayList troublesomeWords;	
	/**
	 * Static, so it is shared by all WordStore instances; filled by loadSettings, which
	 * saveSetting calls when it is empty.
	 */
	private static int[] settingsCache;
	        
    private WordStore(Context context) {
    	this.context = context;
    }

    static WordStore instance; 
    
    protected static WordStore getInstance() {
    	return instance;
    }
    
    protected static void init(Context context) {
    	instance = new WordStore(context);
    }
    
    /**
     * Reads a whole private file as UTF-8 text one char at a time; any IOException, including a
     * missing file, gives an empty string.
     */
    private String readFile(String name) {

    	try {
    	    InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(name), "UTF-8");
    	    StringBuilder sb = new StringBuilder(); 
    	    
    		while (true) {
    			int i = inputStreamReader.read();
    			if (i == -1) {
    				break;
    			}
    			sb.append((char)i);
    		}     	    
    		inputStreamReader.close();
    		return sb.toString();
    		
    	} catch (IOException e) {
    	}    			
    	return "";
    }

	/**
	 * Parses one day's file as four counts in DayStats constructor order; a missing file gives all
	 * zeros, while content with fewer than four fields or non-numeric fields throws.
	 */
	private DayStats readDayStats(String name) {

    	String line = readFile(name);
    	if (line.equals("")) {
    		// Default empty stats...
    		line = "0,0,0,0";
    	}
    	
        String [] counts  = line.split(",");		
    	return new DayStats(
    			Integer.parseInt(counts[0]),
    			Integer.parseInt(counts[1]),
    			Integer.parseInt(counts[2]),
    			Integer.parseInt(counts[3]));
	}
	
	protected DayStatsHistory loadDayStats() {
		
	   	DayStatsHistory history = new DayStatsHistory();
	   	
	   	File directory = context.getFilesDir();
	   	if (directory == null) {
	   		return history;
	   	}
	   			   	
	   	// File.list gives no guaranteed order, so the history follows whatever order the directory
	   	// returns.
	   	String[] fileList = directory.list();
		for(String f : fileList) {
			if (f.endsWith(".log")) {
				DayStats dayStats = readDayStats(f);
				// The day key is the first eight characters, the yyyyMMdd part of names written by
				// writeDayStats.
				String day = f.substring(0,8);
				history.addDayStats(day, dayStats);
			}
		}
	    return history;
	}

	/**
	 * Reads ten comma-separated ints, all zero if the file is missing, into a fresh settingsCache
	 * and returns it; the file needs at least ten fields.
	 */
	protected int[] loadSettings() {
    	String line;

    	line = readFile("settings");
    	if (line.equals("")) {
    		// Default empty set of settings...
    		line = "0,0,0,0,0,0,0,0,0,0";
    	}
    	    	
        String [] settings  = line.split(",");
    		
        // Save off settings...
        settingsCache = new int[10];
        
        for(int i=0; i<10;i++) {
        	settingsCache[i] = Integer.parseInt(settings[i]);
        }        	
        return settingsCache;
	}
	
	// Returns the cached list of troublesome words, loading it from the file if needed.
	protected ArrayList getTroublesomeWords() {

		// The cached list itself is returned, so changes made by callers change the cache too.
		if (troublesomeWords != null) {
			return troublesomeWords;
		}
		troublesomeWords = new ArrayList();
					
		String line = readFile("troublesome");
		if (!line.equals("")) {
			String[] words = line.split(",");
			troublesomeWords.addAll(Arrays.asList(words));
		}
		return troublesomeWords;
	}
		
	protected int getTroublesomeCount() {
		return getTroublesomeWords().size();
	}
	
	/**
	 * Returns defaultCount only when the file is missing or empty; other content is parsed as an
	 * int.
	 */
	protected int getWordsInPlay(int defaultCount) {
    	// Read the saved number of words in play...
    	String line = readFile("wordsInPlay");
    	Log.w("wordsInPlay", "(getWordsInPlay) contentsOfFile = " + line);
    	if (line.equals("")) {
    		return defaultCount;
    	}
		return Integer.parseInt(line);
	}
	
	protected boolean isTroublesome(String word) {
		
		// Lowercased because addTroublesomeWord stores words in lowercase.
		return getTroublesomeWords().contains(word.toLowerCase(GroVoSplash.locale));
	}

	/**
	 * Deletes the troublesome and words-in-play files while settings and day logs stay; clearing
	 * the cache makes the next read reload from the missing file and so give an empty list.
	 */
	protected void clearData() {
		
		// Clear trouble words...
		context.deleteFile("troublesome");
		troublesomeWords = null;
		
		context.deleteFile("wordsInPlay");
	}

	/**
	 * Stores setting at index n, which must be 0 to 9, then rewrites all ten values in index
	 * order.
	 */
	protected void saveSetting(int n, int setting) {
        
		if (settingsCache == null) {
			settingsCache = loadSettings();
		}

        settingsCache[n] = setting;
		
		// Set the values in this order.
		StringBuilder sb = new StringBuilder();

		for (int i=0; i<=9; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(settingsCache[i]);
		}
		FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput("settings", Context.MODE_PRIVATE);
            outputStream.write(sb.toString().getBytes());
			outputStream.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Overwrites the file with the number in decimal, which getWordsInPlay reads back.
	 */
	protected void saveWordsInPlay(int wordsInPlay) {

        FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput("wordsInPlay", Context.MODE_PRIVATE);
            outputStream.write((""+wordsInPlay).getBytes());
			outputStream.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	    
	/**
	 * count is added only to the count matching a TYPE_ value. For any other type the file
	 * is rewritten unchanged.
	 */
	protected void addToDayStats(int type, int count) {

		// Reads today's file, adds to one count and writes all four back. For example, a file
		// "3,1,0,2" with TYPE_SENTENCES_READ and count 2 becomes "3,3,0,2".
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		DayStats dayStats = readDayStats(day + ".log");	    	        		

    	if (type == TYPE_WORDS_ADDED) {
    		dayStats.setWordsAdded(dayStats.getWordsAdded() + count);
    	}
    	if (type == TYPE_SENTENCES_READ) {
    		dayStats.setSentencesRead(dayStats.getSentencesRead() + count);
    	}
    	if (type == TYPE_SENTENCES_LISTENED) {
    		dayStats.setSentencesListened(dayStats.getSentencesListened() + count);
    	}		    	
    	if (type == TYPE_SENTENCES_BUILT) {
    		dayStats.setSentencesBuilt(dayStats.getSentencesBuilt() + count);
    	}
		writeDayStats(dayStats);
	}
			
	/**
	 * Overwrites today's log with the four counts in constructor order, the format readDayStats
	 * expects.
	 */
	private void writeDayStats(DayStats dayStats) {

        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";

		FileOutputStream outputStream;
		try {		
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write((dayStats.getWordsAdded() + "," +
            							dayStats.getSentencesRead() + "," +
            							dayStats.getSentencesListened() + "," +
            							dayStats.getSentencesBuilt()).getBytes());
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}


    /**
     * Drops every entry equal to word ignoring case, along with any null entries, then saves; a
     * word not in the list just rewrites the file unchanged.
     */
    protected void removeTroublesomeWord(String word) {

    	// Load into memory cache if needed.
    	if (troublesomeWords == null) {
    		getTroublesomeWords();
    	}
     	ArrayList newList = new ArrayList();

    	// Rebuild the list without the word, then save.
    	for(int i=0; i<troublesomeWords.size(); i++) {
    		if (troublesomeWords.get(i) == null) {
    			continue;
    		}
    		if (!((String)troublesomeWords.get(i)).toLowerCase(GroVoSplash.locale).equals(word.toLowerCase(GroVoSplash.locale))) {
    			newList.add(troublesomeWords.get(i));
    		}
    	}
    	
    	// Reset memory cache....
    	troublesomeWords = newList;
    	
    	saveTroublesomeWords();
    }

	/**
	 * Stores the word in lowercase and saves only when it is not already present, so repeats leave
	 * the file untouched.
	 */
	protected void addTroublesomeWord(String word) {

    	// Load into memory cache if needed.
    	if (troublesomeWords == null) {
    		getTroublesomeWords();
    	}

		word = word.toLowerCase(GroVoSplash.locale);
		if (troublesomeWords.contains(word)) {
			// Word already exists.  Keep current list.
			return;
		}
		
		troublesomeWords.add(word);
		
		saveTroublesomeWords();
	}		

	/**
	 * Joins the cached words with commas, skipping nulls, and overwrites the file as UTF-8.
	 */
	private void saveTroublesomeWords() {

		if(troublesomeWords == null) {
			return;
		}
		
		StringBuilder wordsBuilder = new StringBuilder();
		for (int i=0; i<troublesomeWords.size(); i++) {
			if(troublesomeWords.get(i) == null) {
				continue;
			}
			if (i > 0) {
				wordsBuilder.append(",");
			}
			wordsBuilder.append((String)troublesomeWords.get(i));
		}

		OutputStreamWriter outputStreamWriter;
		try {
			outputStreamWriter = new OutputStreamWriter(context.openFileOutput("troublesome", Context.MODE_PRIVATE), "UTF-8");
			outputStreamWriter.write(wordsBuilder.toString());
			outputStreamWriter.flush();
			outputStreamWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}			
}
