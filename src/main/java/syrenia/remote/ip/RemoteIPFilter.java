/*
 * Wraps each HTTP request and asks a RemoteIPTranslator to work out the originating client address
 * before passing the wrapper down the filter chain. init reads three boolean init parameters: one
 * switches the whole filter off and two configure the translator, so init must run before
 * doFilter. A translation failure ends the request with status 400 instead of calling the chain.
 * Static helpers expose the same translation steps to code outside a filter. They wrap the request
 * themselves and, for SNATIP processing, turn each snat exception into a matching
 * RemoteIPFilterException subclass.
 */
package syrenia.remote.ip;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import syrenia.filter.address.RemoteIPTranslator;
import syrenia.filter.address.RemoteIPTranslatorException;
import syrenia.filter.address.snat.MultipleSnatIPHeadersException;
import syrenia.filter.address.snat.NotIPV4Exception;
import syrenia.filter.address.snat.SnatIPDisabledException;
import syrenia.filter.address.snat.SnatIPInvalidException;
import syrenia.filter.address.snat.SnatIPTranslationException;
import syrenia.filter.address.snat.SnatIPTranslator;
import syrenia.servlet.FilterChainInvoker;
import syrenia.servlet.SyreNiaHttpServletRequestWrapper;

/**
 * RemoteIPFilter.java
 * 
 * Calculates the "real" IP address of remote entity. The entity that originated
 * the HTTP messsage. Sets the newly calculated IP address into the
 * HttpServletRequest.getRemoteAddr() method.
 */
public class RemoteIPFilter implements Filter {
    private static final Logger LOG = Logger.getLogger(RemoteIPFilter.class);

    /**
     * Messages given to the matching RemoteIPFilter exception subclasses, which processSnatIP
     * raises.
     */
    public static final String ERR_MULTIPLE_SNATIP_HEADERS = "Multiple YahooSNATIP headers found in request";
    public static final String ERR_ADDRESS_NOT_IPV4 = "Address Not IPV4";
    public static final String ERR_SNATIP_DISABLED = "SNATIP Disabled";
    public static final String ERR_SNATIP_INVALID = "SNATIP Invalid";

    /**
     * False only when remote.ip.filter.enabled is present with a value other than "true"; doFilter
     * then forwards the original request untouched.
     */
    private boolean _enabled;
    /**
     * Built once in init and shared by every request passing through this filter instance.
     */
    private RemoteIPTranslator _translator;

    public void init(FilterConfig fConfig) throws ServletException {
        _enabled = getBooleanInitParam("remote.ip.filter.enabled", fConfig, true);
        // With their parameters absent, SNATIP handling is off and not optional.
        _translator = new RemoteIPTranslator(getBooleanInitParam("remote.ip.snatip.enabled", fConfig, false),
                getBooleanInitParam("remote.ip.snatip.optional", fConfig, false));
    }

    /**
     * Parses with Boolean.valueOf, so any present value other than "true" in any letter case, such
     * as "yes" or "1", gives false; only an absent parameter yields defaultValue.
     */
    private boolean getBooleanInitParam(String name, FilterConfig fConfig, boolean defaultValue) {
        String value = fConfig.getInitParameter(name);
        if (null != value) {
            return Boolean.valueOf(value);
        }
        return defaultValue;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // The casts throw ClassCastException for non-HTTP requests; the chain is adapted to
        // FilterChainInvoker so the protected overload can be driven by any invoker.
        doFilter(new FilterChainInvoker.ServletFilterChainInvoker(chain), (HttpServletRequest) request,
                (HttpServletResponse) response);
    }

    protected void doFilter(FilterChainInvoker invoker, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // Skip filter processing if disabled
        if (!_enabled) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Skiping remote data processing");
            }
            // Forwards the original request, not a wrapper, and never touches the translator.
            invoker.invoke(request, response);
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(dumpHeaders("headers before: ", request));
        }
        // Headers are logged both before and after wrapping, so the two dumps can be compared.
        SyreNiaHttpServletRequestWrapper wrapper = SyreNiaHttpServletRequestWrapper.wrap(request);
        if (LOG.isDebugEnabled()) {
            LOG.debug(dumpHeaders("headers after: ", wrapper));
        }

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("befor translate request.ra: " + wrapper.getRemoteAddr());
            }
            // The returned address appears only in the debug log; the chain receives the same
            // wrapper that was passed to translate with its local address and port.
            final String ra = _translator.translate(wrapper, wrapper.getLocalAddr(), wrapper.getLocalPort());
            if (LOG.isDebugEnabled()) {
                LOG.debug("translate complete ra: " + ra + " request.ra: " + wrapper.getRemoteAddr());
            }
            invoker.invoke(wrapper, response);

        } catch (RemoteIPTranslatorException e) {
            LOG.error("Problem translating remote address", e);
            // Only RemoteIPTranslatorException becomes a 400, and the chain is then not called;
            // IOException and ServletException from the chain propagate to the container.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Holds no resources to release.
     */
    public void destroy() {}

    /**
     * Executes SNATIP processing.
     * 
     * @return remote IP address
     */
    public static String processSnatIP(HttpServletRequest request, boolean snatIPEnabled) throws RemoteIPFilterException {
        SyreNiaHttpServletRequestWrapper wrapper = SyreNiaHttpServletRequestWrapper.wrap(request);
        try {
            // Builds a fresh SnatIPTranslator with its second flag false, independent of the
            // filter's configured translator; UnknownHostException from the peer lookup or
            // translation is wrapped as the base RemoteIPFilterException.
            return new SnatIPTranslator(snatIPEnabled, false).translate(wrapper, RemoteIPTranslator
                                                                                 .getPeerInetAddress(wrapper));
        } catch (UnknownHostException e) {
            throw new RemoteIPFilterException(e);
        } catch (MultipleSnatIPHeadersException e) {
            throw new RemoteIPFilterMultipleSnatIPHeadersException(e);
        } catch (NotIPV4Exception e) {
            throw new RemoteIPFilterAddressNotIPV4Exception(e);
        } catch (SnatIPDisabledException e) {
            throw new RemoteIPFilterSnatIPDisabledException(e);
        } catch (SnatIPInvalidException e) {
            throw new RemoteIPFilterSnatIPInvalidException(e);
        } catch (SnatIPTranslationException e) {
            // Any other SnatIPTranslationException reaching this clause is also reported as
            // invalid, so callers see one type for both cases.
            throw new RemoteIPFilterSnatIPInvalidException(e);
        }
    }

    /**
     * This and the next two helpers wrap the request and delegate to the same-named
     * RemoteIPTranslator method.
     */
    public static String getRemoteSocketAddress(HttpServletRequest request) {
        return RemoteIPTranslator.getRemoteSocketAddress(SyreNiaHttpServletRequestWrapper.wrap(request));
    }

    public static String getClientSocketAddress(HttpServletRequest request) {
        return RemoteIPTranslator.getClientSocketAddress(SyreNiaHttpServletRequestWrapper.wrap(request));
    }

    /**
     * Returns the peer's or front end remote address, without port
     */
    public static String getPeerSocketAddress(HttpServletRequest request) {
        return RemoteIPTranslator.getPeerSocketAddress(SyreNiaHttpServletRequestWrapper.wrap(request));
    }

    /**
     * Returns the local address recorded in the request attributes, or the
     * request's local address if none was recorded.
     */
    public static String getLocalSocketAddress(HttpServletRequest request) {
        // Rejects null up front with an explicit message.
        if (null == request) {
            throw new IllegalArgumentException("request should not be null");
        }
        // A value recorded under this attribute takes precedence over the container's local
        // address; a non-String value here throws ClassCastException.
        String recorded = (String) request.getAttribute("syrenia.remote.ip.RemoteIPFilter::RequestRecLocal");
        if (null != recorded) {
            return recorded;
        }
        return request.getLocalAddr();
    }


    /**
     * Executes remote address processing.
     * 
     * @return remote IP address
     */
    public static String processRemoteIP(RemoteIPTranslator translator, HttpServletRequest request)
            throws UnknownHostException {
        // Unlike processSnatIP, the caller supplies the translator and UnknownHostException passes
        // through unwrapped.
        SyreNiaHttpServletRequestWrapper wrapper = SyreNiaHttpServletRequestWrapper.wrap(request);
        return translator.processRemoteIPHeaders(wrapper, RemoteIPTranslator.getPeerInetAddress(wrapper));
    }

    /**
     * Utility function used for debug
     */
    public static String dumpHeaders(String msg, HttpServletRequest request) {
        StringBuilder sb = new StringBuilder(msg);
        // When the request returns null header names, only msg comes back.
        if (null == request.getHeaderNames())
            return sb.toString();
        for (Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            for (Enumeration<String> values = request.getHeaders(name); values.hasMoreElements();) {
                String value = values.nextElement();
                // One line per value, so a header sent twice appears twice; msg "h: " with a
                // single Host header of "a" gives "h: [Host] = [a]\n\n".
                sb.append("[").append(name).append("] = [").append(value).append("]\n");
            }
        }
        sb.append("\n");
        return sb.toString();
    }
}
