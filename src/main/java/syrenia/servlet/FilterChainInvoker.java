package syrenia.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Hands a request on to whatever processes it next.
 */
public interface FilterChainInvoker {
    void invoke(ServletRequest request, ServletResponse response) throws IOException, ServletException;

    /**
     * Hands the request on down a servlet filter chain.
     */
    class ServletFilterChainInvoker implements FilterChainInvoker {
        private final FilterChain _chain;

        public ServletFilterChainInvoker(FilterChain chain) {
            _chain = chain;
        }

        public void invoke(ServletRequest request, ServletResponse response) throws IOException, ServletException {
            _chain.doFilter(request, response);
        }
    }
}
