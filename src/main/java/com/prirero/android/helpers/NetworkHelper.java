package com.prirero.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

public final class NetworkHelper {

    public static final String HEADER_AUTHORIZATION = "Authorization";

    private static final OkHttpClient NO_TIMEOUT_BASE = new OkHttpClient();

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private NetworkHelper() {
    }

    /**
     * True when the device has a connected network. It says nothing about whether a given server
     * answers.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) PrireRoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's first IPv4 address that is not a loopback address, or "" when it has none.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable: treated as no address
        }
        return "";
    }

    /**
     * The headers that log the event's activated person in to the event's servers: HTTP Basic
     * with the person id and the event's auth key (from activation). No event, or an event
     * without person id or auth key, gives no headers.
     */
    public static Map<String, String> getServerAuthHeaders(PrireRoEvent event) {
        Map<String, String> headers = new HashMap<>();
        if (event == null || event.getPersonId() == null || event.getAuthenticationKey() == null) {
            return headers;
        }
        headers.put(HEADER_AUTHORIZATION, Credentials.basic(event.getPersonId(), event.getAuthenticationKey()));
        return headers;
    }

    /**
     * The event's server auth headers, but only for a url on one of the event's own servers (the
     * host of its node URL or node API URL). Any other url, a local address and a null event get
     * none, so the event's identity never goes to third-party hosts.
     */
    public static Map<String, String> getServerAuthHeaders(String url, PrireRoEvent event) {
        if (event == null || url == null) {
            return new HashMap<>();
        }
        String host = Uri.parse(url).getHost();
        if (host == null || isLocalIpAddress(host)) {
            return new HashMap<>();
        }
        if (host.equalsIgnoreCase(hostOf(event.getNodeUrl())) || host.equalsIgnoreCase(hostOf(event.getNodeApiUrl()))) {
            return getServerAuthHeaders(event);
        }
        return new HashMap<>();
    }

    /**
     * True for "localhost" and for literal loopback, private (10/8, 172.16/12, 192.168/16) and
     * link-local addresses. Host names other than localhost are not resolved and count as remote.
     */
    public static boolean isLocalIpAddress(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return true;
        }
        boolean literal = IPV4.matcher(host).matches() || host.indexOf(':') >= 0;
        if (!literal) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(host.startsWith("[") ?
                    host.substring(1, host.length() - 1) : host);
            return address.isLoopbackAddress() || address.isSiteLocalAddress()
                    || address.isLinkLocalAddress() || address.isAnyLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A client for long transfers: no connect, read, write or call timeout. All of them share
     * one connection pool.
     */
    public static OkHttpClient newOkHttpClientNoTimeout() {
        return NO_TIMEOUT_BASE.newBuilder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .callTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    private static String hostOf(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }
}
