/*
 * Formats numbers for display: an IPv4 address packed into a Long, and a duration in seconds as
 * [h:]mm:ss.
 */
package tuple.me.vlcremote.util;

public class FormatUtils {
    /**
     * The highest byte comes first: 3232235521 (0xC0A80001) gives 192.168.0.1.
     */
    public static String formatIp(Long ipAddress) {
        return ((ipAddress  >> 24) & 0xFF) + "." +
               ((ipAddress >> 16) & 0xFF) + "." +
               ((ipAddress  >> 8) & 0xFF) + "." +
               (ipAddress & 0xFF);
    }

    /**
     * Hours appear only when there is at least one and are not padded, while minutes and seconds
     * always take two digits. 3725 gives 1:02:05 and 45 gives 00:45; null, zero or negative input
     * gives 00:00.
     */
    public static String formatDuration(Long duration) {
        String time = "";

        if(duration != null && duration > 0){
            if(duration / 3600 > 0)
                time += duration / 3600 + ":";

            if(((duration / 60) % 60) >= 10)
                time += (duration / 60) % 60 + ":";
            else if(((duration / 60) % 60) > 0)
                time += ("0" + ((duration / 60) % 60) + ":");
            else
                time += "00:";

            if((duration % 60) >= 10)
                time += (duration % 60);
            else if((duration % 60) > 0)
                time += "0" + (duration % 60);
            else
                time += "00";
        }else {
            time = "00:00";
        }

        return time;
    }
}
