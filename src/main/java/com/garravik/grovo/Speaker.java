/*
 * Wraps a TextToSpeech engine as a process-wide singleton: the constructor stores the engine and
 * registers itself, so getInstance returns null until one is built. Each speak call sets language
 * and rate, then flushes any queued speech. Single words use US English at normal rate, while
 * other text uses the app locale and is remembered with its rate for replay.
 */
package com.garravik.grovo;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class Speaker {

	static private Speaker instance;
	
	private TextToSpeech tts;
	
	// Tracks last text spoken.
	private String lastSpoken = "";
	private String lastWord = "";
	private float lastRate = 1.0F;
	
	protected Speaker(TextToSpeech tts) {
    	
    	this.tts = tts;
    	Speaker.instance = this;
	}
	
	public static Speaker getInstance() {
		return instance;
	}
	
	private void speakInternal(Locale locale, String text, float rate, String utteranceId) {
		
		if (!GroVoSplash.soundEnabled) {
			return;
		}
		
		tts.setLanguage(locale);
		tts.setSpeechRate(rate);
		
		Bundle bundle = new Bundle();
		bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);
	}
	    
    public TextToSpeech getTts() {
    	return tts;
    }

	protected void speakLastWord() {
		speakWord(lastWord);
	}
	
	protected void repeatLastSpeech() {
		speak(lastSpoken, lastRate);
	}
	
	protected void speakWord(String word) {		
		speakInternal(Locale.US, word, 1.0F, null);
		lastWord = word;
	}

	protected void speak(String text, float rate) {
		speakUtterance(text, rate, null);
	}
	
	protected void speakUtterance(String text, float rate, String utteranceId) {
		
		// A zero rate is raised to 0.1.
		if (rate == 0.0F) {
			rate = 0.1F;
		}
		speakInternal(GroVoSplash.locale, text, rate, utteranceId);
		lastSpoken = text;
		lastRate = rate;
	}
}
