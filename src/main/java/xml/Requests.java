package xml;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Plusieurs requetes envoyees dans un seul message.
 * Forme sur le reseau : &lt;requests&gt;&lt;request .../&gt;...&lt;/requests&gt;, sur une ligne,
 * relue par {@link Request#readRequests(String)}.
 */
public class Requests implements Iterable<XMLNode>
{
	private LinkedList<XMLNode> requests = new LinkedList<XMLNode>();
	
	/**
	 * Package-private; Request.readRequests uses it to start an empty list.
	 */
	Requests()
	{
	}
	
	public Requests(Request request)
	{
		this.add(request);
	}
	
	public void add(Request request)
	{
		this.requests.add(request);
	}
	
	@Override
	public Iterator<XMLNode> iterator()
	{
		return this.requests.iterator();
	}
	
	@Override
	public String toString()
	{
		// No separator is added. An empty list gives "<requests></requests>", which readRequests
		// reads back as zero requests.
		StringBuilder builder = new StringBuilder("<requests>");
		for(XMLNode request : this.requests)
		{
			builder.append(request.toString());
		}
		return builder.append("</requests>").toString();
	}
}
