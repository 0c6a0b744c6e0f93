/*
 * Callbacks UpdateDB makes on its executor thread, passing eject rows or log lines.
 */
package model.server;

import database.Results;

import java.util.LinkedList;

import xml.XMLNode;

public interface UpdateDBListener {
	public void warningExceptionCont(XMLNode node, LinkedList<String> requests);
	public void ejectUser(Results results);
}
