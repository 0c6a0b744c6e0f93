package messages;

import xml.Request;
import xml.XMLNode;

/**
 * A message lazily builds its XML request once, from its fields, on first access.
 */
public abstract class AbstractMessage
{
	// Variables
	/**
	 * La requête représenté par l'objet.
	 */
	protected Request request;
	
	// -> Une méthode virtuelle pure qui créé la requête à partir des attributs de l'objet.
	protected abstract void builtRequest();
	
	// Méthodes
	private synchronized void ensureBuiltRequest()
	{
		// Built only while request is null, so changing fields after the first access does not
		// change the request already built.
		if (request == null) builtRequest();
	}
	
	public XMLNode getRequest()
	{
		ensureBuiltRequest();
		return request;
	}
	
	public String getRequestString()
	{
		ensureBuiltRequest();
		// Throws if builtRequest left request null.
		return request.toString();
	}
}
