package com.cm.iot.shareframe.network.dns;

import com.cm.iot.shareframe.network.base.UrlConverter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the host of an http URL with its address, resolved once and kept for the process, so
 * later requests skip the DNS lookup. https URLs keep their host name for the certificate check.
 * NetworkClientImpl sends the original host in the Host header.
 */
public final class DnsOptimizer implements UrlConverter {

    private static final DnsOptimizer sInstance = new DnsOptimizer();

    private final Map<String, String> mHostAddresses = new ConcurrentHashMap<String, String>();

    private DnsOptimizer() {
    }

    public static DnsOptimizer getInstance() {
        return sInstance;
    }

    @Override
    public String convert(String url) {
        try {
            URL u = new URL(url);
            if (!"http".equals(u.getProtocol())) {
                return url;
            }
            String address = mHostAddresses.get(u.getHost());
            if (address == null) {
                address = InetAddress.getByName(u.getHost()).getHostAddress();
                mHostAddresses.put(u.getHost(), address);
            }
            return new URL(u.getProtocol(), address, u.getPort(), u.getFile()).toString();
        } catch (IOException e) {
            // Unresolvable now: the request goes out unchanged and fails or succeeds on its own.
            return url;
        }
    }
}
