/*
 * Sleeps the current thread while turning an interruption back into the thread's flag.
 */
package tuple.me.lily.util;

public class ThreadUtils
{
    /**
     * Sleeps without throwing; an interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Lets code further up the stack still notice the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
