package com.galrolix.cardgame.backend.server;

import com.galrolix.cardgame.util.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * IPv4 address helpers for the host and its clients.
 */
public class AddressIPUtil {

    public static boolean isIPv4Address(InetAddress addr) {
        return addr instanceof Inet4Address;
    }

    /**
     * The textual IPv4 address, or null for a missing or IPv6 address. Loopback is kept, because a
     * host and a client on the same device see each other as 127.0.0.1.
     */
    public static String getAddress(InetAddress addr) {
        if (!isIPv4Address(addr)) {
            return null;
        }
        return addr.getHostAddress();
    }

    /**
     * This device's first non-loopback IPv4 address, or null when it has none.
     */
    public static String getLocalIpAddress() {
        return NetworkUtil.getLocalIpAddress();
    }
}
