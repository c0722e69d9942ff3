package com.dc.angry.api.service.internal;

/** The SDK side of push; the gateway only holds a reference to it. */
public interface IPushInnerService {
}
