/*
 * Abstract clickable span holding a context and the word it covers; subclasses supply onClick and
 * read the word through getWord.
 */
package com.garravik.grovo;

import android.content.Context;
import android.text.style.ClickableSpan;

abstract class WordSpan extends ClickableSpan {
	
	private final Context context;
	private final String word;
	
	public WordSpan(Context context, String word) {
		this.context = context;
		this.word = word;
	}
	
	public Context getContext() {
		return context;
	}
	
	public String getWord() {
		return word;
	}
}
