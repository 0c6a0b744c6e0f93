/*
 * Shows a reconnection countdown registered under LAST_RECONNECT_DIALOG. The constructor stores
 * the delay in seconds, builds the text, then creates a Timer with a 1000 ms period that calls
 * timerEnd, which decrements delay and rebuilds the text.
 */
package model;

import lib.swing.Timer;
import lib.swing.TimerListener;

public class ReconnectDialog extends Messages implements TimerListener {
	
	private ReconnectListener listener;
	
	private Timer timer;
	
	private int delay;
	
	public ReconnectDialog(int delay, ReconnectListener listener) {
		super(Messages.LAST_RECONNECT_DIALOG, null);
		this.listener = listener;
		this.delay = delay;
		setMessage();
		this.timer = new Timer(this, 1000, true);
	}
	
	public void setMessage() {
		if(delay > 0) {
			// A delay of 125 reads 2 minutes 5 secondes.
			this.message = "Vous êtes déconnecté. Vous avez "+
				(delay/60)+" minutes "+(delay%60)+" secondes pour vous reconnecter.";
		} else {
			this.message = "Vous avez été déconnecté du serveur.";
		}
	}
	
	public Timer getTimer() {
		return timer;
	}
	
	public boolean isActive() {
		if(delay > 0) {
			return true;
		}
		return false;
	}
	
	public boolean menuReconnect() {
		System.out.println("menuReconnect");
		if(listener != null) {
			System.out.println("listener not null");
			boolean status = listener.menuReconnect();
			System.out.println("Reconnect status"+status);
			if(status) {
				timer.stop();
			}
			return status;
		}
		return false;
	}

	@Override
	public void timerEnd(Timer timer) {
		if(timer == this.timer) {
			delay--;
			setMessage();
			// The timer runs until delay reaches -11, eleven ticks after the text switches to the
			// disconnected message.
			if(delay < -10) {
				this.timer.stop();
			}
		}
	}
}
