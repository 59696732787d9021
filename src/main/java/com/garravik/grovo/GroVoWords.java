/*
 * Activity that lists words in one of several modes chosen by the "type" extra: latest added,
 * troublesome, English, or the whole or a limited user list by frequency or alphabetically.
 * onCreate sets a heading and starts WordLoader, which builds the text on a background thread into
 * its builder and spannable fields; onPostExecute then shows either the plain builder or the
 * spannable with clickable WordSpans. Span offsets are worked out by walking the same layout the
 * text builders produce, so the two must change together. In most modes a click on a word opens a
 * popup menu to play it, add it to lists, show sentences or search the web; in English mode it
 * opens the sentence screen directly.
 */
package com.garravik.grovo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class GroVoWords extends AppCompatActivity {

	/**
	 * Heading view, which WordLoader reads again in troublesome mode to append the word count.
	 */
	TextView titleView;

	/**
	 * Adds a clickable span over each word of one section built by appendSortedWords and returns
	 * the offset where the next section's heading starts. Offsets assume the layout heading, two
	 * line breaks, each word plus one space, then two line breaks, and the words must be in the
	 * same sorted order. For example, with heading "Latest 10 Words" (15 chars) at startPos 0, the
	 * first word starts at 17; "CAT" spans 17 to 20 and the next word starts at 21.
	 */
	private int addWordSpans(Spannable spannable, Context context, int startPos, ArrayList words, String title, int subListSize) {
		// Words start after the heading and its two line breaks.
		int st = startPos + title.length() + 2;
		int count = 0;
		int end = 0;
		int next = 0;
		for(int i=0; i<words.size(); i++) {
			final String word = (String)words.get(i);

			// Span length uses the uppercased form because the text holds uppercased words, and
			// uppercasing can change length in some locales.
			end = st + word.toUpperCase(GroVoSplash.locale).length();

			// Each span here shows the full menu except the remove-troublesome item.
			spannable.setSpan(new WordSpan(context, word) {
				@Override
				public void onClick(View v) {
					showWordMenu(v, getWord(), true, true, true, true, false);
				}
			}, st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Step past the separating space.
			next = end + 1;
			
			count += 1;
			// Stops after subListSize words even if the list is longer.
			if (count == subListSize) {
				break;
			}
			st = next;
		}
		// Skip the trailing line breaks.
		next = next + 2;
		return next;
	}

	/**
	 * Shows a popup menu for word; each boolean hides its item when false, and the sound item is
	 * also hidden whenever sound is disabled. The anchor argument is replaced by the title view,
	 * so the popup always opens there.
	 */
	private void showWordMenu(View anchor, final String word, boolean addToUserList, boolean showSentences, boolean addToTrouble, boolean showWebSearch, boolean removeTrouble) {
		
		anchor = findViewById(R.id.title);
		PopupMenu popup = new PopupMenu(this, anchor);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_word, popup.getMenu());
		
		// The first menu item is relabeled to play this word.
		MenuItem item = popup.getMenu().getItem(0);
		item.setTitle("Play " + word.toUpperCase(GroVoSplash.locale));
		
		if (!addToUserList) {
			popup.getMenu().findItem(R.id.menu_your_list).setVisible(false);
		}
		if (!showSentences) {
			popup.getMenu().findItem(R.id.menu_sentences).setVisible(false);
		}
		if (!addToTrouble) {
			popup.getMenu().findItem(R.id.menu_trouble_list).setVisible(false);
		}
		if (!showWebSearch) {
			popup.getMenu().findItem(R.id.menu_web_search).setVisible(false);
		}
		if (!GroVoSplash.soundEnabled) {
			popup.getMenu().findItem(R.id.menu_sound).setVisible(false);
		}
		if (!removeTrouble) {
			popup.getMenu().findItem(R.id.menu_remove_trouble).setVisible(false);
		}
			

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

        	@Override
            public boolean onMenuItemClick(MenuItem item) {
        		if (item.getItemId() == R.id.menu_your_list) {					
	        		// Add word to user list...
	        		GroVoMain.instance.addWord(word);

					// Return to previous activity...
					finish();
					return true;
        		}
        		else if (item.getItemId() == R.id.menu_sound) {
        			
        			// Goes through speak, so it uses the app locale at 0.75 speech rate.
        			Speaker.getInstance().speak(word, 0.75f);
        			return true;
        		} 
        		else if (item.getItemId() == R.id.menu_sentences) {
        			
        			Intent wordsIntent = new Intent(getApplicationContext(), GroVoSentences.class);	
        			wordsIntent.putExtra("word", word);
        			startActivity(wordsIntent);
        			return true;
        		} 
        		else if (item.getItemId() == R.id.menu_trouble_list) {

        			// After saving, this activity is started again in troublesome mode so the list
        			// shows the word, and the current instance is finished.
        			WordStore.getInstance().addTroublesomeWord(word);
        			
				    // Call activity again for trouble words...
				    Intent wordsIntent = new Intent(getApplicationContext(), GroVoWords.class);
				    wordsIntent.putExtra("type", "troublesome");
				    startActivity(wordsIntent);
				    
				    finish();
                    return true;                    			
        		}
        		else if (item.getItemId() == R.id.menu_web_search) {
        			
        			String languageCode = GroVoSplash.languageShortCode;
        			
        		    // Opens a Google search for the word in a browser, with the app language code
        		    // as the hl parameter.
        		    Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com/search?hl=" + languageCode + "&q=" + word));
        		    startActivity(searchIntent);
        		    
        			return true;
        		}
        		else if (item.getItemId() == R.id.menu_remove_trouble) {

        			// WordStore compares case-insensitively, so the case of the word here does not
        			// matter; the list is then reopened the same way as when adding.
        			WordStore.getInstance().removeTroublesomeWord(word);
        			
        			// Call myself again to refresh the list...
				    Intent wordsIntent = new Intent(getApplicationContext(), GroVoWords.class);
				    wordsIntent.putExtra("type", "troublesome");
				    startActivity(wordsIntent);
				    
				    finish();
        		}
        		return false;
            }
        });  
        popup.show();		
	}
	
	/**
	 * Takes the first subListSize entries of words (clamped to its size, so asking 100 of 15 gives
	 * 15), uppercases and sorts them, and appends heading, two line breaks, each word followed by
	 * a space, and two more line breaks. Returns the sorted list so addWordSpans can place spans
	 * in the same order.
	 */
	private ArrayList appendSortedWords(StringBuilder builder, ArrayList words, String heading, int subListSize) {
		int i;
		ArrayList subList;
		subList = new ArrayList();
		if (subListSize > words.size()) {
			subListSize = words.size();
		}
		for(i=0; i < subListSize; i++) {
			subList.add(((String)words.get(i)).toUpperCase(GroVoSplash.locale));
		}
		Collator coll = Collator.getInstance(GroVoSplash.locale);
		// PRIMARY strength compares base letters only, so case and accent differences do not
		// decide the order.
		coll.setStrength(Collator.PRIMARY);
		Collections.sort(subList, coll);

		builder.append(heading);
		builder.append("\n\n");
		
		for(i=0; i < subList.size(); i++) {
			builder.append((String)subList.get(i));
			builder.append(" ");							
		}
		builder.append("\n\n");
		return subList;
	}

	/**
	 * Returns a new list with null entries dropped, leaving the given list unchanged.
	 */
	private ArrayList nonNullWords(ArrayList words) {
		ArrayList newList = new ArrayList();

		for(int i=0; i<words.size(); i++) {
			if (words.get(i) != null) {
				newList.add(words.get(i));
			}
		}
		return newList;
	}
			
	/**
	 * Builds the word text for one mode off the UI thread and keeps the result in spannable for
	 * clickable modes or builder for plain ones, for showWords to display. limit comes from the
	 * scope extra; zero means the whole list.
	 */
	private class WordLoader extends AsyncTask {
			
		private final Context context;
		private final String mode;
		private final int limit;
		private Spannable spannable;
		private StringBuilder builder;
		
		WordLoader(Context context, String mode, int limit) {
			this.context = context;
			this.mode = mode;
			this.limit = limit;
		}

		/**
		 * Always returns an empty string; the built text is handed over through the fields
		 * instead.
		 */
		protected String loadWords(String... strings) {

			// Runs one step above plain background priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND +
					Process.THREAD_PRIORITY_MORE_FAVORABLE);
					        	
        	int st = 0;
        	int end = 0;
			if (mode.equals("latest")) {
		    	// wordCount, not the size of recentWords, decides which sections appear; each
		    	// section takes the first 10, 20, 50 or 100 entries, so larger sections repeat the
		    	// smaller ones.
		    	ArrayList recentWords = SentenceStore.getInstance().getRecentWords();		    			    	
		    	int wordCount = SentenceStore.getInstance().getWordCount();
				
		    	// This local builder hides the field, so this mode sets only spannable, which is
		    	// what showWords uses for it.
		    	StringBuilder builder = new StringBuilder();

		    	ArrayList sub10 = appendSortedWords(builder, recentWords, "Latest 10 Words", 10);

		    	ArrayList sub20 = null;
		    	if (wordCount > 10) {
		    		sub20 = appendSortedWords(builder, recentWords, "Latest 20 Words", 20);
		    	}
		    	
		    	ArrayList sub50 = null;
		    	if (wordCount > 20) {
		    		sub50 = appendSortedWords(builder, recentWords, "Latest 50 Words", 50);
		    	}
		    	
		    	ArrayList sub100 = null;
		    	if (wordCount > 50) {
		    		sub100 = appendSortedWords(builder, recentWords, "Latest 100 Words", 100);
		    	}	
		    	
				// The span pass must repeat the same conditions and headings in the same order,
				// since each call starts at the offset the previous one returned. For example,
				// wordCount 15 gives only the 10 and 20 sections.
				spannable = new SpannableString(builder);
				
				st = addWordSpans(spannable, context, 0, sub10, "Latest 10 Words", 10);
				
				if (wordCount > 10) {
					st = addWordSpans(spannable, context, st, sub20, "Latest 20 Words", 20);
				}

				if (wordCount > 20) {
					st = addWordSpans(spannable, context, st, sub50, "Latest 50 Words", 50);					
				}

				if (wordCount > 50) {
					st = addWordSpans(spannable, context, st, sub100, "Latest 100 Words", 100);
				}
			}
			else if (mode.equals("troublesome")) {

				// Nulls are dropped before counting and sorting.
				ArrayList troublesomeWords = WordStore.getInstance().getTroublesomeWords();
				ArrayList subList = nonNullWords(troublesomeWords);
				
				titleView.setText(titleView.getText() + " (" + subList.size() + ")");

				Collator coll = Collator.getInstance(GroVoSplash.locale);
				coll.setStrength(Collator.PRIMARY);
				Collections.sort(subList, coll);				
		    	
				StringBuilder builder = new StringBuilder();		
				// The placeholder text gets no spans because the loop below then runs zero times.
				if (subList.size() == 0) {
					builder.append("No words to show.");        		
				}
					
				for(int i=0; i<subList.size(); i++) {
					String word = (String)subList.get(i);
					word = word.toUpperCase(GroVoSplash.locale);
					builder.append(word + " ");
				}
						
				spannable = new SpannableString(builder);
			
				// Offsets start at 0 because this text has no heading; each word covers its
				// uppercased length, followed by one space.
				st = 0;
				for(int i=0; i<subList.size(); i++) {
					final String word = (String)subList.get(i);
					end = st + word.toUpperCase(GroVoSplash.locale).length();
						
					ClickableSpan clickableSpan = new WordSpan(context, word) {
						@Override
						public void onClick(View v) {
							// Troublesome mode hides add-to-trouble and shows remove-from-trouble
							// instead.
							showWordMenu(v, getWord(), true, true, false, true, true);
						}
	     			};
	     			spannable.setSpan(clickableSpan, st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	        			
	     			st = end + 1;
				}
			}
			else if (mode.equals("english")) {
				// Get unique words from sentences.
				ArrayList subList = SentenceStore.getInstance().getUniqueWords();
					    	
				// Words keep their stored case here, so span lengths use word.length() directly.
				builder = new StringBuilder();		
				
				for(int i=0; i<subList.size(); i++) {
					builder.append((String)subList.get(i));
					builder.append(" ");
				}
									
				spannable = new SpannableString(builder.toString());
									
				st = 0;
				for(int i=0; i<subList.size(); i++) {
					final String word = (String)subList.get(i);					
					end = st + word.length();
					
					ClickableSpan clickableSpan = new WordSpan(context, word) {
						@Override
						public void onClick(View v) {
							// English words skip the menu and open GroVoSentences with isEnglish
							// set.
							Intent wordsIntent = new Intent(context, GroVoSentences.class);
							wordsIntent.putExtra("word", getWord());
							wordsIntent.putExtra("isEnglish", true);
							startActivity(wordsIntent);
						}
					};
					spannable.setSpan(clickableSpan, st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					st = end + 1;
				}					    			    	
			}
			else {
		    	ArrayList userList = SentenceStore.getInstance().getWords();
		    	int userCount = userList.size();
					
		    	builder = new StringBuilder();
		    	
		    	ArrayList subList = userList;
		    	
		    	// Trim list size if a limit was provided...
		    	if (limit > 0) {
		    		subList = new ArrayList();
		    		// limit must not exceed the user list size, since get is called for every
		    		// index below it.
		    		for(int i=0; i < limit; i++) {
		    			subList.add(userList.get(i));
		    		}
		    	}

		    	// Shallow copy.
				ArrayList newList = new ArrayList(subList);

				// Only alpha mode sorts; freq keeps the stored order of the user list.
				if (mode.equals("alpha")) {
					// Alphabetically.				
					Collator coll = Collator.getInstance(GroVoSplash.locale);
					coll.setStrength(Collator.PRIMARY);
					Collections.sort(newList, coll);
				}
				// Any limit gives clickable text in either order, without level headings.
				if (limit > 0) {
					
					for(int i=0; i<newList.size(); i++) {
						builder.append(((String)newList.get(i)).toUpperCase(GroVoSplash.locale));
						builder.append(" ");
					}
					
					spannable = new SpannableString(builder.toString());
					
					st = 0;
					for(int i=0; i<newList.size(); i++) {
						final String word = (String)newList.get(i);
						end = st + word.toUpperCase(GroVoSplash.locale).length();
							
						ClickableSpan clickableSpan = new WordSpan(context, word) {
							@Override
							public void onClick(View v) {
								showWordMenu(v, getWord(), true, true, true, true, false);
							}
						};
						spannable.setSpan(clickableSpan, st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	        			
						st = end + 1;
					}					    			    	
				}
				else if (mode.equals("freq")) {
					// With no limit, freq mode gives plain text with level headings: A1 first,
					// then A2 to C2 inserted before the word whose index equals levelThresholds[1]
					// through [5]; levelThresholds[0] is not checked.
					builder.append("A1\n\n");
					for(int i=0; i<newList.size(); i++) {
						// Show ranking level...
						if (i == GroVoSplash.levelThresholds[1]) {
							builder.append("\n\nA2\n\n");
						}
						else if (i == GroVoSplash.levelThresholds[2]) {
							builder.append("\n\nB1\n\n");
						}
						else if (i == GroVoSplash.levelThresholds[3]) {
							builder.append("\n\nB2\n\n");
						}
						else if (i == GroVoSplash.levelThresholds[4]) {
							builder.append("\n\nC1\n\n");
						}
						else if (i == GroVoSplash.levelThresholds[5]) {
							builder.append("\n\nC2\n\n");
						}
						builder.append(((String)newList.get(i)).toUpperCase(GroVoSplash.locale));
						builder.append(" ");					
					}
				}
				else if (mode.equals("alpha")) {
					// Unlimited alpha mode gives plain uppercased text without spans; any other
					// mode with no limit leaves builder empty.
					for(int i=0; i<newList.size(); i++) {
						builder.append(((String)newList.get(i)).toUpperCase(GroVoSplash.locale));
						builder.append(" ");
					}
				}
			}
	    	
			return "";
		}
			
		/**
		 * Runs on the UI thread and displays whichever field loadWords filled; the text argument
		 * is not read.
		 */
		protected void showWords(String text) {

			TextView wordsTextView = (TextView)findViewById(R.id.wordText);
			wordsTextView.setMovementMethod (new ScrollingMovementMethod());

			// These conditions match the cases in which loadWords built spannable; all others
			// built only builder.
			if (mode.equals("latest") || mode.equals("troublesome") || mode.equals("english") || limit > 0) {
				wordsTextView.setLinksClickable(true);
				wordsTextView.setLinkTextColor(getResources().getColor(R.color.bright_green));
		    	// LinkMovementMethod replaces the scrolling method set above so span clicks reach
		    	// onClick, and it still scrolls.
		    	wordsTextView.setMovementMethod(LinkMovementMethod.getInstance());
				wordsTextView.setText(spannable, TextView.BufferType.SPANNABLE);
			}
			else {
				wordsTextView.setText(builder);
			}
			
	    	// Hide the loading progress bar.
			findViewById(R.id.progressWords).setVisibility(View.GONE);        				
		}
		
		/**
		 * Params arrive as the String array passed to execute.
		 */
		@Override
		protected Object doInBackground(Object[] strings) {
			return loadWords((String[])strings);
		}
		
		/**
		 * Called on the UI thread once doInBackground has finished.
		 */
		@Override
		protected void onPostExecute(Object text) {
			showWords((String)text);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.words_activity);
		
		ActionBar actionBar;
		if ((actionBar = getSupportActionBar()) != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.app_name);

			actionBar.setTitle("  " + actionBar.getTitle());	

			Drawable icon = getResources().getDrawable(R.drawable.action_bar);
			actionBar.setIcon(icon);
		}

		Intent intent = getIntent();
		// Callers must send extras with a "type"; without them the calls below throw.
		final Bundle extras = intent.getExtras();

		final String type = extras.getString("type");
		// scope becomes WordLoader's limit; a missing value reads as 0, meaning the whole list.
		final int scope = extras.getInt("scope");
		final int range = extras.getInt("range");
		final String newWord = extras.getString("word");
		
		DecimalFormat myFormatter = new DecimalFormat("#,###");
		
		int totalCount = GroVoSplash.totalWordCount;
		int yourCount = SentenceStore.getInstance().getWordCount();
		
        String heading = null;

        titleView = ((TextView)findViewById(R.id.title));
        
        // Freq with scope 0 is titled with GroVoSplash.totalWordCount; freq with a scope uses the
        // user's own word count.
        if (type.equals("freq") && scope == 0) {
	        heading = "All " + myFormatter.format(totalCount) + " Words (by frequency)";
        }
        else if (!type.equals("freq")) {
        	if (type.equals("alpha") && scope == 0) {
        		heading = "All " + myFormatter.format(totalCount) + " Words (alphabetically)";
        	}
        	else if (type.equals("alpha")) {
        		heading = "Your " + myFormatter.format(yourCount) + " Words (alphabetically)";
        	}
        	else if (type.equals("latest")) {
		        heading = "Your Latest Added Words";        		
        	}
        	else if (type.equals("english")) {
		        heading = "Current English Words";        		
        	}
        	else if (type.equals("troublesome")) {
        		// If we got a word, then add it to the list.
        		if (newWord != null) {
        			// A word passed in is added before loading starts, so it shows in the list.
        			WordStore.getInstance().addTroublesomeWord(newWord);
        		}
		        heading = "Troublesome Words";         		
        	}
        	else {
        		heading = "Unknown Option";
        	}
        } else {
	        // Your words only...	        	
        	heading = "Your " + myFormatter.format(yourCount) + " Words (by frequency)";
        }
        titleView.setText(heading);
        	        	
        // Run in the background and pre-load some words... 
    	new WordLoader(GroVoWords.this, type, scope).execute(new String[0]);
	}
}
