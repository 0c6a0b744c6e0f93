/*
 * Receives each incoming message and a notice when the connection drops.
 */
package socket3;

public interface SupSocketListener
{
	public void handle(String message);
	public void disconnected();
}
