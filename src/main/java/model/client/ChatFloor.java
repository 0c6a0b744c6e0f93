package model.client;

import javax.swing.ImageIcon;

/**
 * A chat line is either an author header, with name and rank icon, or a message, with text and
 * time.
 */
public class ChatFloor {

	private String		author;
	private String		text;
	private String		date;
	private boolean		isAuthor;
	private boolean		containsMe;
	/** Pour un auteur, icône du rank */
	private ImageIcon	rank;

	public ChatFloor(String author, ImageIcon rank, boolean containsMe) {
		isAuthor = true;
		this.author = author;
		this.rank = rank;
		this.text = null;
		this.date = null;
		this.containsMe = containsMe;
	}

	public ChatFloor(String text, String date, boolean containsMe) {
		isAuthor = false;
		this.author = null;
		this.text = text;
		this.date = date;
		this.containsMe = containsMe;
	}

	public String getAuthor() {
		return author;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

	public ImageIcon getRank() {
		return rank;
	}

	public boolean isAuthor() {
		return isAuthor;
	}

	/**
	 * Return whether the ChatFloor contains my pseudo
	 * @return true if the ChatFloor contains my pseudo
	 */
	public boolean containsMe() {
		return containsMe;
	}

}
