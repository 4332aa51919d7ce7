/*
 * Immutable holder for one interview question: numeric id, question text, description and a
 * bookmarked flag, all set once in the constructor and exposed only through getters.
 */
package com.cyvito.model;

public class InterviewQuestion {
	private int id;
	private String question;
	private String description;
	private boolean bookmarked;

	public InterviewQuestion(int id, String question, String description, boolean bookmarked) {
		this.id = id;
		this.question = question;
		this.description = description;
		this.bookmarked = bookmarked;
	}

	public int getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}
	
	public String getDescription(){
		return description;
	}
	
	public boolean isBookmarked(){
		return bookmarked;
	}
	
}
