/*
 * Releases I/O resources without letting a failure reach the caller, for use in finally blocks.
 */
package tuple.me.lily.util;

import java.io.Closeable;
import java.net.HttpURLConnection;

public class IoUtils
{
    /**
     * Closes streams, sockets and cursors alike; null is skipped and a failure to close is only
     * printed.
     */
    public static void close(Closeable closeable)
    {
        if (closeable != null) {
            try {
                // Any Exception is caught, not only IOException, so a runtime failure while
                // closing is swallowed too.
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null is skipped and a failure to disconnect is only printed.
     */
    public static void disconnectQuietly(HttpURLConnection connection)
    {
        if (connection != null) {
            try {
                // Catches broadly, in the same way as close.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
