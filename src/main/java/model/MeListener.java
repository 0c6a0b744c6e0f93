/*
 * Listener callbacks for joining or quitting a table and becoming ready or not ready.
 */
package model;

import java.util.EventListener;

public interface MeListener extends EventListener{

	public void meJoinTable();

	public void meQuitTable(int place);

	public void meIsReady();

	public void meIsNotReady();

}
