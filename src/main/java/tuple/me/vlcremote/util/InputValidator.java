/*
 * Validates a typed IPv4 address and port as text, returning false rather than throwing for null
 * or malformed input.
 */
package tuple.me.vlcremote.util;

/**
 * Checks the address and port typed for a player.
 */
public final class InputValidator {

    /**
     * A dotted quad: four decimal parts, each 0 to 255.
     */
    public static boolean isValidIp(String ip) {
        if (ip == null) return false;
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts and fails
        // the count.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) return false;
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9') return false;
            }
            if (Integer.parseInt(part) > 255) return false;
        }
        return true;
    }

    /**
     * A whole number from 1 to 65535.
     */
    public static boolean isValidPort(String port) {
        if (port == null) return false;
        try {
            // parseInt accepts a sign, so "-1" parses and the range check rejects it; "80a", ""
            // and numbers too big for an int throw and end up false.
            int value = Integer.parseInt(port);
            return value >= 1 && value <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
