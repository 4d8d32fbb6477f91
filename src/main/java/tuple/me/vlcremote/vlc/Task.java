/*
 * Single-method contract for a unit of work run through execute().
 */
package tuple.me.vlcremote.vlc;

public interface Task {
    public void execute();
}
