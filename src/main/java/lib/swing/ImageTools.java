package lib.swing;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 *         {@link ImageTools} propose des méthodes utilitaires de gestion des
 *         images.
 */
public class ImageTools {

	/**
	 * Charge un {@link BufferedImage} à partir du classLoader de cette classe.
	 * 
	 * @param path
	 *            qui désigne le chemin de l'image en partant de la racine du
	 *            dossier source.
	 * @return l'image chargée.
	 */
	public static BufferedImage getImage(String path) {
		// The path is resolved from the root of the classpath. A missing resource throws, while a
		// read failure is printed and returns null.
		URL url = ImageTools.class.getClassLoader().getResource(path);
		if (url == null) {
			throw new IllegalArgumentException("L'image " + path + " ne se trouve pas dans l'archive.");
		} else try {
			return ImageIO.read(url);
		} catch (IOException e) {
			System.err.println("Erreur dans la lecture d'image.");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Charge une image à partir du classLoader de cette classe.
	 * 
	 * @param path
	 *            le chemin de l'image en partant de la racine du dossier
	 *            source.
	 * @return l'image chargée.
	 */
	public static ImageIcon getImageIcon(String path) {
		URL url = ImageTools.class.getClassLoader().getResource(path);
		if (url == null)
			throw new IllegalArgumentException("L'image " + path + " ne se trouve pas dans l'archive.");
		return new ImageIcon(url);
	}

	/**
	 * Loads from an absolute URL. A malformed URL is printed and returns null.
	 */
	public static ImageIcon getImageURL(String path) {
		try {
			URL url = new URL(path);
			return new ImageIcon(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts target pixel sizes into scale ratios. For example, a width of 100 to 50 gives sx
	 * 0.5.
	 */
	public static BufferedImage scale(BufferedImage image, int width, int height) {
		return scale(image, (double) width / image.getWidth(), (double) height / image.getHeight());
	}

	public static BufferedImage scale(BufferedImage image, double ratio) {
		return scale(image, ratio, ratio);
	}

	private static BufferedImage scale(BufferedImage image, double sx, double sy) {
		AffineTransform transform = AffineTransform.getScaleInstance(sx, sy);
		AffineTransformOp op = new AffineTransformOp(transform, null);
		// A null destination makes filter allocate a new image.
		return op.filter(image, null);
	}

	public static BufferedImage rotateQuadrant(BufferedImage image, int quadrant) {
		if (quadrant < 1 | quadrant > 3)
			throw new IllegalArgumentException("quandrant doit être compris entre 1 et 3 inclus.");
		// Rotates by quadrant quarter turns. The translation brings the rotated image back into
		// positive coordinates; for example, quadrant 2 shifts by both width and height.
		AffineTransform transform = AffineTransform.getRotateInstance(quadrant * Math.PI / 2);
		int tx = quadrant == 1 ? 0 : -image.getWidth();
		int ty = quadrant == 1 | quadrant == 2 ? -image.getHeight() : 0;
		transform.translate(tx, ty);
		AffineTransformOp op = new AffineTransformOp(transform, null);
		return op.filter(image, null);
	}
}
