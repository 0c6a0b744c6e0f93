/*
 * Listener told, by a single flag, whether the bids are ready.
 */
package model.client;

import java.util.EventListener;

public interface BidsListener extends EventListener {
	void bidsAreReady(boolean value);
}
