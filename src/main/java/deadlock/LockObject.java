/*
 * Named marker passed to requestLock; its name appears in lock reports.
 */
package deadlock;

public class LockObject {
    private String name;
    
    public LockObject(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
