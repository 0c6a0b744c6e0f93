/*
 * Tracks lock requests in a map keyed by a generated id, recording the requesting thread, its
 * stack at request time and a timestamp. Callers must call requestLock, then getLock with the
 * returned id once they hold the lock, then releaseLock. A background thread wakes every five
 * minutes. It drops entries whose thread has died and reports any entry in the GOT state older
 * than five minutes to the registered listeners. All access to the map goes through methods
 * synchronised on the single instance.
 */
package deadlock;

import constants.Debug;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class LockMonitor implements Runnable {

    private static LockMonitor INSTANCE;

    /**
     * Only GOT entries are ever reported, so a thread stuck waiting in REQUESTED is never flagged,
     * however old its entry is.
     */
    private final static int REQUESTED = 1;
    private final static int GOT = 2;

    private HashMap<Integer, RunningLock> runningLocks;
    private EventListenerList listeners;
    
    /**
     * Starts at 1 and is never reused after a release; past Integer.MAX_VALUE it wraps to negative
     * values.
     */
    private int ids;

    /**
     * Lazy creation, synchronised so that only one monitor thread is started.
     */
    public static synchronized LockMonitor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LockMonitor();
        }
        return INSTANCE;
    }

    private LockMonitor() {
    	ids = 1;
        runningLocks = new HashMap<Integer, RunningLock>();
        listeners = new EventListenerList();
        // The checker thread starts on the first getInstance call and never exits its loop.
        new Thread(this).start();
    }

    public void addLockMonitorListener(LockMonitorListener listener) {
        listeners.add(LockMonitorListener.class, listener);
    }

    public void removeLockMonitorListener(LockMonitorListener listener) {
        listeners.remove(LockMonitorListener.class, listener);
    }

    private LockMonitorListener[] getLockMonitorListeners() {
        return listeners.getListeners(LockMonitorListener.class);
    }

    // generate a unique inc id
    private int incrementIDS() {
        // Not synchronised itself; it relies on being called only from the synchronised
        // requestLock.
        return ids++;
    }

    /**
     * Request a lock
     * 
     * @param lock
     * @return the unique lock request id
     */
    public synchronized int requestLock(LockObject lock) {
    	RunningLock lr = new RunningLock();
        lr.id = this.incrementIDS();
        lr.state = REQUESTED;
        lr.thread = Thread.currentThread();
        lr.initStackTrace = lr.thread.getStackTrace();
        lr.lock = lock;
        // Holds the request time, not the acquisition time; getLock does not update it, so age is
        // measured from the request.
        lr.taken = new GregorianCalendar();
        
        runningLocks.put(lr.id, lr);
        
        return lr.id;
    }

    /**
     * Remember you got a lock
     * 
     * @param id
     */
    public synchronized void getLock(Integer id) {
    	// Ids that are unknown or already released are ignored silently.
    	RunningLock rl = runningLocks.get(id);
        if (rl != null) {
            rl.state = GOT;

            if(Debug.VERBOSE_LOCK_MONITOR) {
                System.out.println("Lock " + rl);
            }
        }
    }

    /**
     * Release a lock
     * 
     * @param id
     */
    public synchronized void releaseLock(Integer id) {
    	RunningLock rl = runningLocks.get(id);
        if (rl != null) {
            runningLocks.remove(id);
            
            if(Debug.VERBOSE_LOCK_MONITOR) {
                System.out.println("Unlock " + rl);
            }
        }
    }

    private synchronized void checkDeadLock() {
        System.err.println("Lock monitor");
        // look back 5 minutes
        GregorianCalendar limit = new GregorianCalendar();
        // For example, a check at 12:10 sets the limit to 12:05, so only entries taken before
        // 12:05 can be reported.
        limit.add(Calendar.MINUTE, -5);

        // iterate
        Iterator<RunningLock> it = runningLocks.values().iterator();
        while (it.hasNext()) {
        	RunningLock rl = it.next();
            if (!rl.thread.isAlive()) {
                System.err.println("remove dead thread");
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
            } else if (rl.taken.before(limit)) {
                if (rl.state == GOT) {
                    // The entry is kept, so a lock that is still held is reported again at every
                    // check. Listeners run while the monitor is locked, which blocks other
                    // threads' lock calls until they return.
                    for (LockMonitorListener l : getLockMonitorListeners()) {
                        l.lockLocked("Found a blocked thread. \n" + rl);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            try {            	
                // 300000 ms is five minutes; an interrupt only prints its trace and makes the
                // check run early.
                Thread.sleep(300000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            checkDeadLock();
        }
    }

    /**
     * Data object about a lock called from another thread
     */
    private class RunningLock {
        private int id;
        private int state;
        private Thread thread;
        private StackTraceElement[] initStackTrace;
        private LockObject lock;
        private GregorianCalendar taken;
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RunningLock) {
                RunningLock rl = (RunningLock) obj;
                // Equality compares ids only.
                if (rl.id == this.id)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("threadName:" + this.thread.getName() + " id:" + this.id + " state:" + this.state + " lockName:" + this.lock + "\n");

            sb.append("\n\nINIT:\n");
            for (StackTraceElement e : initStackTrace) {
                sb.append(e.toString() + "\n");
            }

            sb.append("\n\n");

            sb.append("CURRENT:\n");
            // Read live, so it shows where the thread is now, for comparison with the INIT stack.
            for (StackTraceElement e : thread.getStackTrace()) {
                sb.append(e.toString() + "\n");
            }

            sb.append("\n");

            return sb.toString();
        }
    }
}
