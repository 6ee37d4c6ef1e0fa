package com.zendabex.student.dictionary.bean;

import java.io.Serializable;

/**
 * One Serializable row of the word list, holding an optional section title, the Word itself and
 * the id used for selection.
 */
public class WordResp implements Serializable {
	private String appendAt;
	/**
	 * When empty or null, the adapter hides the section header for this row.
	 */
	private String section_title;
	private Word word;
	/**
	 * Selection is tracked by this id, so two rows with the same id toggle together.
	 */
	private String wordId;
	public String getAppendAt() {
		return appendAt;
	}
	public String getSection_title() {
		return section_title;
	}
	public Word getWord() {
		return word;
	}
	public String getWordId() {
		return wordId;
	}
	public void setAppendAt(String appendAt) {
		this.appendAt = appendAt;
	}
	public void setSection_title(String section_title) {
		this.section_title = section_title;
	}
	public void setWord(Word word) {
		this.word = word;
	}
	public void setWordId(String wordId) {
		this.wordId = wordId;
	}
}
