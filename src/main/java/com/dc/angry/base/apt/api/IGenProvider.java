package com.dc.angry.base.apt.api;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;

/**
 * A generated provider: one entry per service type that its class registers.
 */
public interface IGenProvider {

    ServiceProviderMetadata[] init();
}
