/*
 * Flags local IPv4 addresses that fall in three fixed ranges, testing each range by comparing
 * network prefixes.
 */
package tuple.me.lily.network;

import tuple.me.lily.util.NetworkUtils;

/**
 * Local IPv4 addresses that never face a network where a computer could be found, so scans and
 * address hints leave them out.
 */
public class AddressFilter
{
    /**
     * True for link-local addresses (169.254.0.0/16, no DHCP answer), carrier-grade NAT
     * (100.64.0.0/10, mobile data) and IETF protocol addresses (192.0.0.0/24, e.g. the 464XLAT
     * interface of mobile data).
     */
    public static boolean isIgnored(String ip)
    {
        long address = NetworkUtils.ipToLong(ip);

        return inRange(address, "169.254.0.0", 16)
                || inRange(address, "100.64.0.0", 10)
                || inRange(address, "192.0.0.0", 24);
    }

    private static boolean inRange(long address, String network, int prefixLength)
    {
        int shift = 32 - prefixLength;
        return (address >> shift) == (NetworkUtils.ipToLong(network) >> shift);
    }
}
