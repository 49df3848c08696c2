/*
 * Tests a remote-address filter that is set up with SNATIP enabled and optional, over a mock peer
 * of 10.0.0.5. The tests expect the client worked out from X-Forwarded-For and SNATIP, a 400
 * response with the chain left uninvoked when translation fails, and the request untouched when
 * the enabled flag is not some case of "true". They also check the filter's static helpers, that
 * each SNATIP fault maps to its own exception class, and the header dump format.
 */
package syrenia.remote.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import syrenia.filter.address.RemoteIPTranslator;

public class RemoteIPFilterTest {
    /**
     * The same header name that SnatIPTranslator reads.
     */
    private static final String SNATIP = "YahooSNATIP";

    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh request,
     * response and chain.
     */
    private final MockHttpServletRequest _request = new MockHttpServletRequest();
    private final MockHttpServletResponse _response = new MockHttpServletResponse();
    private final MockFilterChain _chain = new MockFilterChain();

    /** Runs the filter as web.xml sets it up, with the given remote.ip.filter.enabled. */
    private HttpServletRequest filter(String enabled) throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("remote.ip.filter.enabled", enabled);
        config.addInitParameter("remote.ip.snatip.enabled", "true");
        config.addInitParameter("remote.ip.snatip.optional", "true");
        RemoteIPFilter filter = new RemoteIPFilter();
        filter.init(config);
        _request.setRemoteAddr("10.0.0.5");
        filter.doFilter(_request, _response, _chain);
        // The mock chain records the request it was handed. It stays null when the filter answers
        // without calling the chain.
        return (HttpServletRequest) _chain.getRequest();
    }

    @Test
    public void translatesForwardedForFromFrontEnds() throws Exception {
        _request.setLocalAddr("10.0.0.1");
        _request.addHeader("X-Forwarded-For", "198.51.100.7, 10.1.2.3");
        // "TRUE" turns translation on just as "true" does below.
        HttpServletRequest seen = filter("TRUE");
        assertEquals("198.51.100.7", seen.getRemoteAddr());
        assertEquals("198.51.100.7", RemoteIPFilter.getClientSocketAddress(seen));
        // No SNATIP header is sent and SNATIP is optional, so the remote stays the peer.
        assertEquals("10.0.0.5", RemoteIPFilter.getRemoteSocketAddress(seen));
        assertEquals("10.0.0.5", RemoteIPFilter.getPeerSocketAddress(seen));
        assertEquals("10.0.0.1", RemoteIPFilter.getLocalSocketAddress(seen));
    }

    @Test
    public void takesSnatIPHeader() throws Exception {
        _request.addHeader(SNATIP, "198.51.100.9");
        HttpServletRequest seen = filter("true");
        assertEquals("198.51.100.9", seen.getRemoteAddr());
        assertEquals("198.51.100.9", RemoteIPFilter.getRemoteSocketAddress(seen));
        assertEquals("198.51.100.9", RemoteIPFilter.processSnatIP(seen, true));
    }

    @Test
    public void answers400WhenTranslationFails() throws Exception {
        _request.addHeader(SNATIP, "nonsense");
        assertNull(filter("true"));
        assertEquals(400, _response.getStatus());
    }

    @Test
    public void answers400ForForwardedForEntryThatIsNoAddress() throws Exception {
        _request.addHeader("X-Forwarded-For", "client.example");
        assertNull(filter("true"));
        assertEquals(400, _response.getStatus());
    }

    @Test
    public void passesRequestUntouchedWhenNotTrue() throws Exception {
        // With "yes" the very same request object must reach the chain, with no wrapper around it.
        assertSame(_request, filter("yes"));
    }

    @Test
    public void processSnatIPMapsEachFault() {
        assertSnatFault(RemoteIPFilterMultipleSnatIPHeadersException.class, true, "198.51.100.9", "198.51.100.10");
        assertSnatFault(RemoteIPFilterAddressNotIPV4Exception.class, true, "2001:db8::1");
        assertSnatFault(RemoteIPFilterSnatIPDisabledException.class, false, "198.51.100.9");
        assertSnatFault(RemoteIPFilterSnatIPInvalidException.class, true, "nonsense");
        // With no SNATIP header at all and SNATIP enabled, the expected class is still the
        // invalid-address one.
        assertSnatFault(RemoteIPFilterSnatIPInvalidException.class, true);
    }

    private static void assertSnatFault(Class<?> expected, boolean enabled, String... values) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (String value : values) {
            request.addHeader(SNATIP, value);
        }
        try {
            RemoteIPFilter.processSnatIP(request, enabled);
            fail("expected " + expected.getSimpleName());
        } catch (RemoteIPFilterException e) {
            // The classes are compared exactly, so a parent class in the hierarchy would not pass.
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void processRemoteIPIgnoresForwardedForFromOutside() throws Exception {
        _request.setRemoteAddr("203.0.113.1");
        _request.addHeader("X-Forwarded-For", "198.51.100.7");
        assertEquals("203.0.113.1", RemoteIPFilter.processRemoteIP(new RemoteIPTranslator(false, false), _request));
    }

    @Test
    public void dumpHeadersGivesOneLineAValue() {
        _request.addHeader("Accept", "a");
        _request.addHeader("Accept", "b");
        // The prefix appears once, each header value gets its own line, and a blank line ends the
        // dump.
        assertEquals("h: [Accept] = [a]\n[Accept] = [b]\n\n", RemoteIPFilter.dumpHeaders("h: ", _request));
    }
}
