package lib.lang;

/**
 * Fonctions utiles sur les tableaux.
 */
public class ArrayUtils {

	/**
	 * @return vrai si l'un des éléments du tableau est égal à element.
	 */
	public static boolean contains(Object[] array, Object element) {
		for (Object o : array) {
			// A null entry in array throws NullPointerException; a null element simply never
			// matches.
			if (o.equals(element))
				return true;
		}
		return false;
	}
}
