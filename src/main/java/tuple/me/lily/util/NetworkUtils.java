/*
 * Helpers for IPv4 addresses and the device's Wifi state. ipToLong and longToIp convert between
 * dotted quads and a number. getLocalIpAddress and getIpAddresses walk the network interfaces for
 * non-loopback IPv4 addresses; the latter also filters them through AddressFilter and sorts them.
 * The Wifi methods reach WifiManager through AppContext's context. The hotspot methods call
 * WifiManager methods by reflection, and enableWifiAp falls back to opening the system tethering
 * screen.
 */
package tuple.me.lily.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import me.tuple.lily.async.AppContext;
import tuple.me.lily.network.AddressFilter;

public class NetworkUtils
{
    public static long ipToLong(String ipAddress)
    {
        // So also, we need to split the string up before we can convert it to a long.
        String[] ipAddressInArray = ipAddress.replace(" ", "").split("\\.");

        long result = 0;
        for (int i = 0; i < ipAddressInArray.length; i++) {
            result += ((Integer.parseInt(ipAddressInArray[i])%256) * Math.pow(256, (3-i)));
        }
        return result;
    }

    public static String longToIp(Long ip)
    {
        String ipString = ((ip >> 24) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                (ip & 0xFF);

        return ipString;
    }

    public static String getLocalIpAddress()
    {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, or null
            // if there is none or listing the interfaces throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement(); for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ipAddress = inetAddress.getHostAddress().toString();
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static List<String> getIpAddresses()
    {
        // Duplicates are skipped, and any exception while walking the interfaces is printed,
        // keeping the addresses found so far.
        ArrayList<String> ipAddresses = new ArrayList<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement(); for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address
                            && !AddressFilter.isIgnored(inetAddress.getHostAddress())) {
                        if (!ipAddresses.contains(inetAddress.getHostAddress())) {
                            ipAddresses.add(inetAddress.getHostAddress());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Addresses starting with "192" come first, the rest in lexical order
        Collections.sort(ipAddresses, new Comparator<String>()
        {
            @Override
            public int compare(String s1, String s2)
            {
                boolean start1 = s1.startsWith("192");
                boolean start2 = s2.startsWith("192");

                if (start1 && !start2)
                    return -1;
                else if (start2 && !start1)
                    return 1;
                else
                    return s1.compareTo(s2);
            }
        });
        System.out.println("ipaddresses ::"+ipAddresses);
        return ipAddresses;
    }

    public static boolean isWifiApEnabled()
    {
        try {
            WifiManager manager = (WifiManager) AppContext.INSTANCE.getContext().getSystemService(Context.WIFI_SERVICE);
            // getWifiApState is looked up by reflection at run time; any failure, including a
            // missing method, is printed and gives false. The result is true only when the
            // returned state equals 13.
            Method method = manager.getClass().getMethod("getWifiApState");

            return ((Integer) method.invoke(manager) == 13);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWifiEnabled()
    {
        try {
            WifiManager manager = (WifiManager) AppContext.INSTANCE.getContext().getSystemService(Context.WIFI_SERVICE);
            return manager.isWifiEnabled();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks that Wifi is enabled and the device is connected to a network.
     */
    public static boolean isWifiConnected()
    {
        try {
            WifiManager manager = (WifiManager) AppContext.INSTANCE.getContext().getSystemService(Context.WIFI_SERVICE);
            // A network id of -1 means there is no current network, so this returns false while
            // Wifi is on but not connected.
            if (manager.isWifiEnabled() && manager.getConnectionInfo().getNetworkId() != -1) {
                return true;
            }
        }
        catch (Exception err) {
            err.printStackTrace();
        }

        return false;
    }

    /**
     * Calls setWifiEnabled only when the current state differs from the requested one; unlike the
     * other Wifi helpers, this method does not catch exceptions.
     */
    public static void setWifiEnabled(boolean enabled)
    {
        WifiManager manager = (WifiManager) AppContext.INSTANCE.getContext().getSystemService(Context.WIFI_SERVICE);

        if (enabled && !manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
        }
        else if (!enabled && manager.isWifiEnabled()) {
            manager.setWifiEnabled(false);
        }
    }

    /**
     * Enables an open Wifi hotspot with the given name, falling back to the tethering settings
     */
    public static boolean enableWifiAp(String apName)
    {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = apName;
        // The configuration is open, with key management NONE, so the hotspot has no password.
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        Method method;
        try {
            WifiManager manager = (WifiManager) AppContext.INSTANCE.getContext().getSystemService(Context.WIFI_SERVICE);
            method = manager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // When the reflective call returns false, the tethering screen is still opened but
            // false is returned; when the call throws, the result of opening that screen is
            // returned instead.
            if ((Boolean) method.invoke(manager, wifiConfiguration, true) == true) {
                return true;

            } else {
                openTetheringSettings();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return openTetheringSettings();
        }
    }

    /**
     * Launches the system TetherSettings activity in a new task from the app context; true means
     * startActivity did not throw.
     */
    private static boolean openTetheringSettings()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            final ComponentName cn = new ComponentName("com.android.settings","com.android.settings.TetherSettings");

            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.INSTANCE.getContext().startActivity(intent);

            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
