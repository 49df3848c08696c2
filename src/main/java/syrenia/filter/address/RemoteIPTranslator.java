/*
 * Works out which address a request really came from, in three stages. First the peer: an earlier
 * recorded value, or else the servlet's remote address. Then SnatIPTranslator may replace the peer
 * with the SNATIP header's address, giving the remote. Last, X-Forwarded-For is walked from its
 * right end for as long as each hop is loopback or site-local, giving the client. Each stage is
 * stored as a request attribute, and the static getters read those attributes back, falling back
 * to getRemoteAddr when nothing is recorded.
 */
package syrenia.filter.address;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.common.net.InetAddresses;

import syrenia.filter.address.snat.SnatIPTranslator;
import syrenia.servlet.SyreNiaHttpServletRequestWrapper;

/**
 * Works out the remote address from the peer and the SNATIP header, then the client from
 * X-Forwarded-For, and records each in the request attributes.
 */
public class RemoteIPTranslator {
    private static final String REQUEST_REC_LOCAL = "syrenia.remote.ip.RemoteIPFilter::RequestRecLocal";
    private static final String REQUEST_REC_PEER = "syrenia.remote.ip.RemoteIPFilter::RequestRecPeer";
    private static final String REQUEST_REC_REMOTE = "syrenia.remote.ip.RemoteIPFilter::RequestRecRemote";
    private static final String REQUEST_REC_CLIENT = "syrenia.remote.ip.RemoteIPFilter::RequestRecClient";
    private static final String X_FORWARDED_FOR = "X-Forwarded-For";

    /**
     * Holds the SNATIP enabled and optional flags given to the constructor for every request it
     * translates.
     */
    private final SnatIPTranslator _snatIPTranslator;

    public RemoteIPTranslator(boolean snatIPEnabled, boolean snatIPOptional) {
        _snatIPTranslator = new SnatIPTranslator(snatIPEnabled, snatIPOptional);
    }

    /**
     * Records the local, peer, remote and client addresses and sets the client as the request's
     * remote address.
     * 
     * @return client IP address
     */
    public String translate(SyreNiaHttpServletRequestWrapper request, String localAddr, int localPort)
            throws RemoteIPTranslatorException {
        try {
            request.setAttribute(REQUEST_REC_LOCAL, localAddr);
            // Runs before setRemoteAddr below, so on a first pass the peer is the container's
            // address. On a second pass over the same wrapper, the attribute already set here is
            // returned instead of the replaced client.
            request.setAttribute(REQUEST_REC_PEER, getPeerSocketAddress(request));
            // getPeerInetAddress reads the peer attribute just set, so the peer stays the same
            // across both lines.
            String remote = _snatIPTranslator.translate(request, getPeerInetAddress(request));
            request.setAttribute(REQUEST_REC_REMOTE, remote);
            // The remote is a literal IP string, so getByName parses it without a name lookup.
            String client = processRemoteIPHeaders(request, InetAddress.getByName(remote));
            request.setAttribute(REQUEST_REC_CLIENT, client);
            request.setRemoteAddr(client);
            return client;
        } catch (UnknownHostException e) {
            throw new RemoteIPTranslatorException(e);
        }
    }

    /**
     * Follows X-Forwarded-For leftwards while the address reached is one of our front ends
     * (loopback or site-local).
     * 
     * @return client IP address
     */
    public String processRemoteIPHeaders(SyreNiaHttpServletRequestWrapper request, InetAddress remote)
            throws UnknownHostException {
        // Every X-Forwarded-For header is split on commas and the parts are kept in arrival order.
        // Two headers "a" and "b, c" give [a, b, c].
        List<String> entries = new ArrayList<String>();
        Enumeration<String> headers = request.getHeaders(X_FORWARDED_FOR);
        while (null != headers && headers.hasMoreElements()) {
            for (String entry : headers.nextElement().split(",")) {
                entries.add(entry.trim());
            }
        }
        InetAddress current = remote;
        for (int i = entries.size() - 1; i >= 0 && isFrontEnd(current); i--) {
            // Only entries the walk actually reaches are checked. A hostname there fails the whole
            // translation, and translate turns that into RemoteIPTranslatorException.
            if (!InetAddresses.isInetAddress(entries.get(i))) {
                throw new UnknownHostException(entries.get(i));
            }
            current = InetAddresses.forString(entries.get(i));
        }
        return current.getHostAddress();
    }

    private static boolean isFrontEnd(InetAddress address) {
        return address.isLoopbackAddress() || address.isSiteLocalAddress();
    }

    public static InetAddress getPeerInetAddress(SyreNiaHttpServletRequestWrapper request)
            throws UnknownHostException {
        return InetAddress.getByName(getPeerSocketAddress(request));
    }

    public static String getPeerSocketAddress(SyreNiaHttpServletRequestWrapper request) {
        return getRecorded(request, REQUEST_REC_PEER);
    }

    public static String getRemoteSocketAddress(SyreNiaHttpServletRequestWrapper request) {
        return getRecorded(request, REQUEST_REC_REMOTE);
    }

    public static String getClientSocketAddress(SyreNiaHttpServletRequestWrapper request) {
        return getRecorded(request, REQUEST_REC_CLIENT);
    }

    /**
     * Returns the address recorded under key, or the request's remote address if none was recorded.
     */
    private static String getRecorded(SyreNiaHttpServletRequestWrapper request, String key) {
        // The attributes hold Strings, since translate stores only String values under these keys.
        String recorded = (String) request.getAttribute(key);
        if (null != recorded) {
            return recorded;
        }
        return request.getRemoteAddr();
    }
}
