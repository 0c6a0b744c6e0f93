/*
 * Callback for Timer ticks; timerEnd receives the firing Timer.
 */
package lib.swing;

import java.util.EventListener;

public interface TimerListener extends EventListener
{
	public void timerEnd(Timer source);
}
