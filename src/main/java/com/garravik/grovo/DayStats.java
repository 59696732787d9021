package com.garravik.grovo;

/**
 * Per-day counts of words added and sentences read, listened to and built, saved by WordStore as
 * four comma-separated numbers in that order. The constructor takes the counts in that order.
 */
public class DayStats {
	
	private int sentencesBuilt;
	private int sentencesListened;
	private int sentencesRead;
	private int wordsAdded;
	
	protected DayStats(int wordsAdded, int sentencesRead, int sentencesListened, int sentencesBuilt) {
		
		this.wordsAdded = wordsAdded;
		this.sentencesRead = sentencesRead;
		this.sentencesListened = sentencesListened;
		this.sentencesBuilt = sentencesBuilt;
	}

	protected int getSentencesBuilt() {
		return sentencesBuilt;
	}

	protected int getSentencesListened() {
		return sentencesListened;
	}

	protected int getSentencesRead() {
		return sentencesRead;
	}

	protected int getWordsAdded() {
		return wordsAdded;
	}

	protected void setSentencesBuilt(int sentencesBuilt) {
		this.sentencesBuilt = sentencesBuilt;
	}

	protected void setSentencesListened(int sentencesListened) {
		this.sentencesListened = sentencesListened;
	}

	protected void setSentencesRead(int sentencesRead) {
		this.sentencesRead = sentencesRead;
	}

	protected void setWordsAdded(int wordsAdded) {
		this.wordsAdded = wordsAdded;
	}

}
