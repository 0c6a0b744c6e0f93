/*
 * Wraps a repeating javax.swing.Timer and passes each of its ticks on as a timerEnd call to the
 * registered TimerListeners. The wrapper registers itself as the swing timer's ActionListener, so
 * ticks arrive in actionPerformed. That method forwards them with this wrapper as the source.
 * setDelay, restart and stop act directly on the wrapped timer.
 */
package lib.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Timer extends Listenable<TimerListener> implements ActionListener
{
	// variables -
	public static final int DELAY_10_MINUTES = 10 * 60 * 1000;
	public static final int DELAY_5_MINUTES = 5 * 60 * 1000;
	public static final int DELAY_3_MINUTES = 3 * 60 * 1000;
	public static final int DELAY_2_MINUTES = 2 * 60 * 1000;
	public static final int DELAY_1_MINUTE = 60 * 1000;
	public static final int DELAY_30_SECONDS = 30 * 1000;
	public static final int DELAY_15_SECONDS = 15 * 1000;
	public static final int DELAY_10_SECONDS = 10 * 1000;
	public static final int DELAY_5_SECONDS = 5 * 1000;
	public static final int DELAY_2_SECONDS = 2 * 1000;
	public static final int DELAY_1_SECOND = 1000;
	
	private javax.swing.Timer timer;
	
	// constructeur
	/**
	 * Constructeur
	 *
	 * @param	listener	l'écouteur du timer
	 * @param	delay		le délai en ms
	 * @param	start		si le timer doit immédiatement se lancer à sa création.
	 */
	public Timer(TimerListener listener, int delay, boolean start)
	{
		super(TimerListener.class);
		
		// A null listener is skipped, so listeners can also be added after construction.
		if (listener != null) addListener(listener);
		
		timer = new javax.swing.Timer(delay, this);
		timer.setRepeats(true);
		if (start) restart();
	}
	
	// Méthodes
	public void setDelay(int delay)
	{
		// Setting the initial delay as well and then restarting makes the next tick come one full
		// new delay from now.
		timer.setInitialDelay(delay);
		timer.setDelay(delay);
		timer.restart();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Only ticks from the wrapped swing timer reach the listeners.
		if (e.getSource() == timer)
		{
			for (TimerListener listener : getListeners()) listener.timerEnd(this);
		}
		
		return;
	}
	
	public boolean isRunning() { return timer.isRunning(); }
	
	public void restart()
	{
		timer.restart();
	}
	
	public void stop()
	{
		timer.stop();
	}
}
