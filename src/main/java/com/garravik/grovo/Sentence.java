package com.garravik.grovo;

/**
 * One line of the sentence file: its source label, the sentence in the app's language and its
 * English translation, which is also the title that English-word search works on.
 */
public class Sentence {

    private final String label;
    private final String text;
    private final String translation;
    private final int wordIndex;

    protected Sentence(String label, String text, String translation, int wordIndex) {
        this.label = label;
        this.text = text;
        this.translation = translation;
        this.wordIndex = wordIndex;
    }

    protected String getLabel() {
        return label;
    }

    protected String getText() {
        return text;
    }

    protected String getTranslation() {
        return translation;
    }

    protected String getTitle() {
        return translation;
    }

    protected int getWordIndex() {
        return wordIndex;
    }
}
