/*
 * Defines the checked exception for an address that is not IPv4, always carrying
 * ERR_ADDRESS_NOT_IPV4 as its message.
 */
package syrenia.remote.ip;

/**
 * Address is not IPV4.
 * 
 */
public class RemoteIPFilterAddressNotIPV4Exception extends RemoteIPFilterException {

    private static final long serialVersionUID = 1L;

    public RemoteIPFilterAddressNotIPV4Exception() {
        super(RemoteIPFilter.ERR_ADDRESS_NOT_IPV4);
    }

    /**
     * Package-private, so processSnatIP can keep a NotIPV4Exception as cause.
     */
    RemoteIPFilterAddressNotIPV4Exception(Throwable cause) {
        super(RemoteIPFilter.ERR_ADDRESS_NOT_IPV4, cause);
    }

}
