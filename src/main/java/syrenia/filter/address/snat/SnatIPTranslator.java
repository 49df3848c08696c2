package syrenia.filter.address.snat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.google.common.net.InetAddresses;

/**
 * Reads the address that the front end's source NAT replaced from the SNATIP header.
 */
public class SnatIPTranslator {
    private static final String SNATIP_HEADER = "YahooSNATIP";

    private final boolean _enabled;
    private final boolean _optional;

    public SnatIPTranslator(boolean enabled, boolean optional) {
        _enabled = enabled;
        _optional = optional;
    }

    /**
     * Returns the SNATIP header's IPv4 address, or the peer's address where the header is absent
     * and SNATIP is disabled or optional.
     */
    public String translate(HttpServletRequest request, InetAddress peer) throws SnatIPTranslationException {
        Enumeration<String> headers = request.getHeaders(SNATIP_HEADER);
        List<String> values = null == headers ? Collections.<String> emptyList() : Collections.list(headers);
        if (values.size() > 1) {
            throw new MultipleSnatIPHeadersException();
        }
        if (values.isEmpty()) {
            if (!_enabled || _optional) {
                return peer.getHostAddress();
            }
            throw new SnatIPTranslationException("Required SNATIP header missing");
        }
        if (!_enabled) {
            throw new SnatIPDisabledException();
        }
        String value = values.get(0);
        if (!InetAddresses.isInetAddress(value)) {
            throw new SnatIPInvalidException();
        }
        InetAddress address = InetAddresses.forString(value);
        if (!(address instanceof Inet4Address)) {
            throw new NotIPV4Exception();
        }
        return address.getHostAddress();
    }
}
