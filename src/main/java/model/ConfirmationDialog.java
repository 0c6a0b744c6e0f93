/*
 * A confirmation message that passes the user's answer to its listener once; the listener is then
 * dropped, so later answers are ignored.
 */
package model;

public class ConfirmationDialog extends Messages {
	private ConfirmationListener listener;

	public ConfirmationDialog(String message, ConfirmationListener listener) {
		super(Messages.LAST_CONFIRMATION_DIALOG,message);
		this.listener=listener;
	}
	
	public void getConfirmation(boolean confirmation) {
		if (this.listener!=null) {
			listener.getConfirmation(this, confirmation);
			this.listener = null;
		}
	}	

}
