/*
 * Message type whose shorter constructor supplies Messages.LAST_INFO_DIALOG as the key, while the
 * other passes the caller's key through.
 */
package model;

public class InfoDialog extends Messages {

	public InfoDialog(String string, boolean closeAllowed, boolean autoClose){
		super(Messages.LAST_INFO_DIALOG, string, closeAllowed, autoClose);
	}

	public InfoDialog(int key, String string, boolean closeAllowed, boolean autoClose){
		super(key, string, closeAllowed, autoClose);
	}

}
