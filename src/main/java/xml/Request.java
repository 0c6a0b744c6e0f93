package xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Une requete : la racine d'un document, dont l'attribut "request" porte le nom.
 * Forme sur le reseau : &lt;request request="nom"&gt;...&lt;/request&gt;, sur une ligne.
 */
public class Request extends XMLNode
{
	public Request(String name)
	{
		// Each request gets its own new document.
		super(newDocument().createElement("request"));
		// The element is created detached; appending it makes it the document's root.
		this.element.getOwnerDocument().appendChild(this.element);
		this.element.setAttribute("request", name);
	}
	
	Request(Element element)
	{
		super(element);
	}
	
	/**
	 * Lit un message : une requete seule, ou un conteneur (voir {@link Requests}) dont chaque
	 * fils est une requete.
	 * @param message une ligne recue
	 * @return les requetes dans l'ordre, null si le message n'est pas lisible
	 */
	public static Requests readRequests(String message)
	{
		// A null message gives null, as an unreadable one does.
		if(message == null) return null;
		Document document = parse(message);
		if(document == null) return null;
		
		Element root = document.getDocumentElement();
		Requests requests = new Requests();
		// A root carrying "request" is a single request. For example, "<requests><request
		// request=\"a\"/><request request=\"b\"/></requests>" gives a then b.
		if(root.hasAttribute("request"))
		{
			requests.add(new Request(root));
		}
		else
		{
			NodeList children = root.getChildNodes();
			for(int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				// Element children are taken whatever their name or attributes. Text and
				// whitespace nodes are skipped.
				if(child instanceof Element) requests.add(new Request((Element) child));
			}
		}
		return requests;
	}
}
