/*
 * ReconnectDialog.menuReconnect calls this to reconnect; a true result stops its countdown timer.
 */
package model;

public interface ReconnectListener {
	public boolean menuReconnect();
}
