/*
 * Callback that receives a confirmation dialog and the user's answer.
 */
package model;

public interface ConfirmationListener {
	
	void getConfirmation(ConfirmationDialog msg, boolean confirm);

}
