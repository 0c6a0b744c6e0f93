/*
 * Keeps a static table from smiley names to their typed shortcuts, plus one icon per name; the
 * constructor fills both, so get returns null for every name until a Smiley has been built.
 */
package gui.modechat;

import java.util.HashMap;

import javax.swing.ImageIcon;

import lib.swing.ImageTools;

public class Smiley {
	
	private static HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	private static HashMap<String, String> available = new HashMap<String, String>();
	private String directory = "img/icons/";
	
	public Smiley() {
		available.put("xtong", "Xp");
		available.put("tong", ":p");
		available.put("angry", ">(");
		available.put("smile", ":)");
		available.put("sad", ":(");
		available.put("wink", ";)");
		available.put("grin", ":D");
		available.put("kiss", ":*");
		available.put("love", "£>");
		available.put("laugh", "x)");
		available.put("ho", ":O");
		available.put("wat", ":.");
		available.put("neutral", ":|");
		// Each name also gives the file name, for example "smile" loads img/icons/smile.png.
		for (String key : available.keySet())
			icons.put(key, new ImageIcon(ImageTools.getImage(directory+key+".png")) );
	}
	
	static ImageIcon get(String index) {
		return icons.get(index);
	}

	public HashMap<String, String> availableSmiley() {
		return available;	
	}

}
