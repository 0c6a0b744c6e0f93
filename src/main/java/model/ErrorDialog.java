/*
 * An error message; the constructor without an id uses Messages.LAST_ERROR_DIALOG, and the others
 * pass everything to Messages unchanged.
 */
package model;

public class ErrorDialog extends Messages {

	public ErrorDialog(int id, String msg) {
		super(id, msg);
	}

	public ErrorDialog(int id, String msg, boolean closeAllowed, boolean autoClose) {
		super(id, msg, closeAllowed, autoClose);
	}

	public ErrorDialog(String msg, boolean closeAllowed, boolean autoClose) {
		super(Messages.LAST_ERROR_DIALOG, msg, closeAllowed, autoClose);
	}


}
