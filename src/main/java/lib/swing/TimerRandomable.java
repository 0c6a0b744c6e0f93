/*
 * Timer that adds a random offset to its period each time setDelay is called, using the stored
 * base delay and spread.
 */
package lib.swing;

import java.awt.event.ActionEvent;
import java.util.Random;

public class TimerRandomable extends Timer
{
	private Random rand;
	private int delay, random;
	
	public TimerRandomable(TimerListener listener, int delay, int random, boolean start)
	{
		super(listener, delay, start);
		rand = new Random();
		this.delay = delay;
		this.random = random;
	}
	
	// Redéfinition des méthodes
	public void setDelay(int delay)
	{
		this.delay = delay;
		// nextInt requires random > 0; e.g. delay 1000 and random 500 give a period of 1000 to
		// 1499 ms.
		super.setDelay(delay + rand.nextInt(random));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof TimerRandomable)
		{
			TimerRandomable timer = (TimerRandomable)e.getSource();
			timer.setDelay(delay);
		}
		
		super.actionPerformed(e);
	}
}
