package xml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Un document XML enregistre dans un fichier. Les noeuds sont ajoutes sous la racine, puis
 * toFile() reecrit tout le fichier.
 */
public class XMLFile
{
	private String path;
	private Document document;
	private XMLNode root;
	
	/**
	 * Reprend le fichier s'il existe deja avec cette racine, pour que les nouveaux enregistrements
	 * s'ajoutent aux anciens ; sinon commence un document vide.
	 * @param path le chemin du fichier
	 * @param rootName le nom de l'element racine
	 */
	public XMLFile(String path, String rootName)
	{
		this.path = path;
		File file = new File(path);
		if(file.isFile())
		{
			try
			{
				// Read as UTF-8, the encoding that toFile writes.
				this.document = XMLNode.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				// On a read error the document stays null, and an empty one replaces it.
				e.printStackTrace();
			}
		}
		// An unreadable file or a different root starts a fresh document, and the next toFile
		// overwrites the old file.
		if(this.document == null || !this.document.getDocumentElement().getNodeName().equals(rootName))
		{
			this.document = XMLNode.newDocument();
			this.document.appendChild(this.document.createElement(rootName));
		}
		this.root = new XMLNode(this.document.getDocumentElement());
	}
	
	/**
	 * Cree un fils de la racine et le renvoie.
	 */
	public XMLNode newNode(String name)
	{
		return this.root.newNode(name);
	}
	
	/**
	 * Copie l'element (et tout son contenu) d'un autre document sous la racine.
	 * @return la copie attachee a ce document
	 */
	public XMLNode importNode(Element element)
	{
		// A node from another DOM document cannot be appended directly, so it is deep-copied into
		// this one first.
		Element imported = (Element) this.document.importNode(element, true);
		this.document.getDocumentElement().appendChild(imported);
		return new XMLNode(imported);
	}
	
	/**
	 * Ecrit tout le document dans le fichier, en creant le dossier s'il manque.
	 */
	public void toFile()
	{
		File file = new File(this.path);
		// getAbsoluteFile gives a bare file name a parent directory. A failed mkdirs shows up as
		// the IOException from the write.
		if(file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
		try
		{
			// The whole file is rewritten each time: the declaration written here, then the root
			// and everything under it.
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + this.root.toString() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
