/*
 * Reconnect request message, either built from an id or parsed from a received node. It becomes a
 * reconnect Request holding the id, plus a conf flag only when that flag is true.
 */
package messages;

import xml.Request;
import xml.XMLNode;

public class ReconnectMessage extends AbstractMessage
{
	private int id;
	private boolean confirm;
	
	public static boolean is(XMLNode node)
	{
		return node.getAttribute("request").equals("reconnect");
	}
	
	public ReconnectMessage(int id)
	{
		this.id = id;
	}

	public ReconnectMessage(XMLNode node)
	{
		id = node.getValueI("id");
		// A missing conf node reads as false.
		confirm = node.hasNode("conf") && node.getValueB("conf");
	}

	@Override
	protected void builtRequest()
	{
		request = new Request("reconnect");
		request.add("id", id);
		
		if (confirm) request.add("conf", confirm);
	}
	
	/**
	 * Has effect only before the first getRequest, because the built request is cached and never
	 * rebuilt.
	 */
	public void setConfirm(boolean confirm)
	{
		this.confirm = confirm;
	}
	
	public int getId()
	{
		return id;
	}
}
