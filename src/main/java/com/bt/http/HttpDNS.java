package com.bt.http;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newsdk.base.BTLog;

/**
 * OkHttp resolver that first asks the native requestDNS and then appends the system results.
 * Entries are cached for the life of the process.
 */
public class HttpDNS implements Dns {
    // 字典：用来保存ip Ip集合
    private static final Map<String, List<InetAddress>> mCache = new HashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            return null;
        }

        // The lock is held across both the native lookup and the system lookup, so concurrent
        // lookups of any host run one at a time.
        synchronized (mCache) {
            if (mCache.containsKey(hostname)) {
                BTLog.i("HttpDNS", "mCache lookup: " + hostname + " -> " + mCache.get(hostname));
                // Cached entries are never expired or refreshed.
                return mCache.get(hostname);
            }

            List<InetAddress> ips = getIP(hostname);
            if (ips != null && ips.size() > 0) {
                // The list keeps the native address first, followed by the system addresses. Only
                // results that include a native answer are cached, also when the system has none.
                try {
                    ips.addAll(Dns.SYSTEM.lookup(hostname));
                } catch (UnknownHostException e) {
                    BTLog.i("HttpDNS", "system lookup: " + hostname + " -> " + e.getMessage());
                }

                mCache.put(hostname, ips);
                return ips;
            }

            //这样解析的ip会走本地dns
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    /**
     * Overwrites any existing entry for host, including one filled by lookup.
     */
    public static void addCache(String host, List<InetAddress> iplist) {
        synchronized (mCache) {
            mCache.put(host, iplist);
        }
    }

    /**
     * Returns a one-element list from the native string, or null if the native call fails or
     * returns an empty or unusable string. The string is passed to InetAddress.getByName.
     */
    public static List<InetAddress> getIP(String host) {
        String hosts = null;
        try {
            hosts = requestDNS(host);
            BTLog.i("HttpDNS", "getIP: " + host + " -> " + hosts);
        } catch (Throwable e) {
            BTLog.i("HttpDNS", "getIP: " + host + " -> " + e.getMessage());
        }

        if (hosts == null || hosts.length() == 0) {
            return null;
        }

        InetAddress ia = null;
        try {
            ia = InetAddress.getByName(hosts);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
        List<InetAddress> ias = new ArrayList<>();
        ias.add(ia);
        return ias;
    }

    public static native String requestDNS(String host);
}
