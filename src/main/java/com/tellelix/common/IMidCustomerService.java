/*
 * A one-method hook with no arguments, which a channel sets through
 * MidBaseChannelApi.setCustomerService.
 */
package com.tellelix.common;

public interface IMidCustomerService {
    void open();
}
