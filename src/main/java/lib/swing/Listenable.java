package lib.swing;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 *         {@link Listenable} permet de gérer facilement les auditeurs dans les
 *         composants. Pour cela on utilise le protocole
 *         {@link #addListener(EventListener)} pour ajouter un auditeur, de même
 *         pour l'enlever. Cette classe met en place le moyen de suivre cet
 *         objet pour obtenir tous les auditeurs.
 */
public abstract class Listenable<T extends EventListener> {

	protected EventListenerList listeners;

	/**
	 * The key under which every listener is stored and looked up.
	 */
	private Class<T> listenerClass;
	
	/**
	 * Construit une instance de {@link Listenable}, qui déclare par la suite un
	 * {@link EventListenerList}.
	 * 
	 * @param listenerClass
	 *            le type de l'auditeur que contiendra cet objet. Lors de
	 *            l'héritage
	 *            utilisez l'extension que vous souhaitez et un classe
	 *            d'auditeur
	 *            dérivant de {@link EventListener}.
	 */
	public Listenable(Class<T> listenerClass) {
		listeners = new EventListenerList();
		this.listenerClass = listenerClass;
	}

	/**
	 * Ajoute au {@link EventListenerList} l'auditeur spécifié.
	 * 
	 * @param listener
	 *            l'auditeur à ajouter.
	 */
	public void addListener(T listener) {
		listeners.add(listenerClass, listener);
	}

	/**
	 * Enlève du {@link EventListenerList} l'auditeur spécifié.
	 * 
	 * @param listener
	 *            l'auditeur à enlever.
	 */
	public void removeListener(T listener) {
		listeners.remove(listenerClass, listener);
	}

	public T[] getListeners() {
		return listeners.getListeners(listenerClass);
	}

	/**
	 * @return le nombre d'auditeurs présents dans cet objet.
	 * 
	 * @see EventListenerList#getListenerCount()
	 */
	public int getListenerCount() {
		// Counts every entry in the list, whatever its type.
		return listeners.getListenerCount();
	}

	/**
	 * After this call, every listener method throws a NullPointerException.
	 */
	protected void destroy() {
		listeners = null;
	}

}
