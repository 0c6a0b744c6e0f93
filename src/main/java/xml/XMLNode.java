package xml;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Un noeud XML : enveloppe un element DOM et donne acces a ses attributs et a ses fils.
 * Les valeurs sont le texte des fils : &lt;nom&gt;valeur&lt;/nom&gt;.
 */
public class XMLNode
{
	/**
	 * One factory is shared by every call; newBuilder is synchronized because the factory is not
	 * guaranteed thread-safe, and each caller gets its own builder.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
	protected Element element;
	
	public XMLNode(Element element)
	{
		this.element = element;
	}
	
	/**
	 * @return un nouveau document vide.
	 */
	protected static Document newDocument()
	{
		return newBuilder().newDocument();
	}
	
	/**
	 * Lit un document XML.
	 * @param text le document
	 * @return le document, null s'il n'est pas un XML valide
	 */
	protected static Document parse(String text)
	{
		try
		{
			// The reader is built inside the try, so a null text is also caught and gives null,
			// like malformed XML. Callers must check for null.
			return newBuilder().parse(new InputSource(new StringReader(text)));
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	private static synchronized DocumentBuilder newBuilder()
	{
		try
		{
			return factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public Element getElement()
	{
		return this.element;
	}
	
	/**
	 * @return la valeur de l'attribut, null s'il est absent
	 */
	public String getAttribute(String name)
	{
		// DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is
		// needed to tell absent (null) from empty ("").
		return this.element.hasAttribute(name) ? this.element.getAttribute(name) : null;
	}
	
	/**
	 * @return les fils directs portant ce nom, dans l'ordre du document
	 */
	public List<XMLNode> getNodes(String name)
	{
		LinkedList<XMLNode> nodes = new LinkedList<XMLNode>();
		NodeList children = this.element.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Only direct element children with the exact name are kept. Text, comments and deeper
			// descendants are never searched.
			if(child instanceof Element && child.getNodeName().equals(name))
			{
				nodes.add(new XMLNode((Element) child));
			}
		}
		return nodes;
	}
	
	/**
	 * @return le premier fils portant ce nom, null s'il n'y en a pas
	 */
	public XMLNode getNode(String name)
	{
		List<XMLNode> nodes = this.getNodes(name);
		// The whole child list is built just to take its first entry in document order.
		return nodes.isEmpty() ? null : nodes.get(0);
	}
	
	public boolean hasNode(String name)
	{
		return this.getNode(name) != null;
	}
	
	/**
	 * @return le texte du fils, null si le fils est absent
	 */
	public String getValue(String name)
	{
		XMLNode node = this.getNode(name);
		// getTextContent joins the text of every descendant, so a child that has children of its
		// own gives their text run together.
		return node == null ? null : node.element.getTextContent();
	}
	
	/**
	 * Un fils absent donne une NumberFormatException.
	 */
	public int getValueI(String name)
	{
		// parseInt also rejects surrounding spaces, so "<n> 3 </n>" throws like a missing child.
		return Integer.parseInt(this.getValue(name));
	}
	
	/**
	 * Un fils absent vaut false.
	 */
	public boolean getValueB(String name)
	{
		// Only "true", in any case, gives true. "1", "yes" and null all give false.
		return Boolean.parseBoolean(this.getValue(name));
	}
	
	/**
	 * Cree un fils, l'attache a ce noeud et le renvoie.
	 */
	public XMLNode newNode(String name)
	{
		// The child is created by this element's owner document, so this node must belong to a
		// document.
		Element child = this.element.getOwnerDocument().createElement(name);
		this.element.appendChild(child);
		return new XMLNode(child);
	}
	
	/**
	 * Ajoute le fils &lt;name&gt;value&lt;/name&gt;, vide si value est null.
	 */
	public void add(String name, String value)
	{
		XMLNode node = this.newNode(name);
		// With a null value no text node is added, and the child is written as "<name />".
		if(value != null) node.element.setTextContent(value);
	}
	
	public void add(String name, int value)
	{
		this.add(name, Integer.toString(value));
	}
	
	public void add(String name, boolean value)
	{
		this.add(name, Boolean.toString(value));
	}
	
	/**
	 * @return le noeud serialise sur une seule ligne : les retours a la ligne et les caracteres
	 * non ASCII sont ecrits en references de caracteres (&amp;#10;).
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		write(this.element, builder);
		return builder.toString();
	}
	
	private static void write(Element element, StringBuilder builder)
	{
		builder.append('<').append(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++)
		{
			Attr attribute = (Attr) attributes.item(i);
			builder.append(' ').append(attribute.getName()).append("=\"");
			escape(attribute.getValue(), builder);
			builder.append('"');
		}
		NodeList children = element.getChildNodes();
		// An element with no child node at all is written self-closing.
		if(children.getLength() == 0)
		{
			builder.append(" />");
			return;
		}
		builder.append('>');
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Comments, CDATA sections and processing instructions are dropped. Only elements and
			// plain text are written.
			if(child instanceof Element) write((Element) child, builder);
			else if(child.getNodeType() == Node.TEXT_NODE) escape(child.getNodeValue(), builder);
		}
		builder.append("</").append(element.getNodeName()).append('>');
	}
	
	private static void escape(String text, StringBuilder builder)
	{
		// The loop steps by code point, so a character outside the BMP gives one reference
		// (U+1F600 gives &#128512;), not one per surrogate.
		for(int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1))
		{
			int c = text.codePointAt(i);
			if(c == '&') builder.append("&amp;");
			else if(c == '<') builder.append("&lt;");
			else if(c == '>') builder.append("&gt;");
			else if(c == '"') builder.append("&quot;");
			// Ligne unique et ASCII : le message reste une ligne quel que soit le charset du lecteur.
			else if(c < 0x20 | c > 0x7E) builder.append("&#").append(c).append(';');
			else builder.append((char) c);
		}
	}
}
