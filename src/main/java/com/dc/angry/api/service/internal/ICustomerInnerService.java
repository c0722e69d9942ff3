package com.dc.angry.api.service.internal;

/**
 * The customer service as the SDK's own screens see it.
 */
public interface ICustomerInnerService {

    /**
     * The name of the customer service behind the entry.
     */
    String getCustomerExtra();
}
