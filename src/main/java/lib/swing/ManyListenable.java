package lib.swing;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * {@link ManyListenable} permet de gérer facilement les auditeurs dans les
 * composants. Pour cela on utilise le protocole
 * {@link #addListener(Class, EventListener)} pour ajouter un auditeur, de même
 * pour l'enlever. Cette classe met en place le moyen de suivre cet objet pour
 * obtenir tous les auditeurs. Mais contrairement à {@link Listenable}, cet
 * objet permet de gérer plusieurs types de listeners différents.
 */
public abstract class ManyListenable {

	protected final EventListenerList listeners;

	public ManyListenable() {
		listeners = new EventListenerList();
	}

	/**
	 * Ajoute au {@link EventListenerList} l'auditeur spécifié.
	 * 
	 * @param listener
	 *            l'auditeur à ajouter.
	 */
	public <T extends EventListener> void addListener(Class<T> listenerClass, T listener) {
		listeners.add(listenerClass, listener);
	}

	/**
	 * Enlève du {@link EventListenerList} l'auditeur spécifié.
	 * 
	 * @param listener
	 *            l'auditeur à enlever.
	 */
	public <T extends EventListener> void removeListener(Class<T> listenerClass, T listener) {
		listeners.remove(listenerClass, listener);
	}

	public <T extends EventListener> T[] getListeners(Class<T> listenerClass) {
		return listeners.getListeners(listenerClass);
	}
}
