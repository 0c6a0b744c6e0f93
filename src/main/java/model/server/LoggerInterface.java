/*
 * Contract for logging warnings, either plain or with a client's exception and request lines.
 */
package model.server;

import java.util.LinkedList;

public interface LoggerInterface {
	public void warningException(int numClient, String message, Throwable e, LinkedList<String> req);
	public void warning(String message);
}
