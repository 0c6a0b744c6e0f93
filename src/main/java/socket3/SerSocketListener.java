/*
 * Callbacks reporting each accepted client and the server's own disconnection.
 */
package socket3;

import java.util.EventListener;

public interface SerSocketListener extends EventListener
{
	public void newClient(SupSocket client);
	public void deconnection();
}
