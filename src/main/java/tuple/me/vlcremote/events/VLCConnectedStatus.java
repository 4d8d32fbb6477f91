/*
 * Wraps one public, writable isRunning flag that the constructor sets.
 */
package tuple.me.vlcremote.events;

public class VLCConnectedStatus {

    public boolean isRunning;

    public VLCConnectedStatus(boolean isRunning) {
        this.isRunning = isRunning;
    }
}
