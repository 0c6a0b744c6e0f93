/*
 * Receives a text report when a held lock exceeds five minutes.
 */
package deadlock;

import java.util.EventListener;

public interface LockMonitorListener extends EventListener {
    public void lockLocked(String report);
}
