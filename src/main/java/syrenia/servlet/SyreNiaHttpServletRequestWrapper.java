package syrenia.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose remote address can be replaced.
 */
public class SyreNiaHttpServletRequestWrapper extends HttpServletRequestWrapper {
    private String _remoteAddr;

    private SyreNiaHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * Returns the request itself when it is already wrapped, else a new wrapper around it.
     */
    public static SyreNiaHttpServletRequestWrapper wrap(HttpServletRequest request) {
        if (request instanceof SyreNiaHttpServletRequestWrapper) {
            return (SyreNiaHttpServletRequestWrapper) request;
        }
        return new SyreNiaHttpServletRequestWrapper(request);
    }

    public void setRemoteAddr(String remoteAddr) {
        _remoteAddr = remoteAddr;
    }

    /**
     * Returns the address set, or the wrapped request's while none is set.
     */
    @Override
    public String getRemoteAddr() {
        if (null != _remoteAddr) {
            return _remoteAddr;
        }
        return super.getRemoteAddr();
    }
}
