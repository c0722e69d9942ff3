package com.dc.angry.api.service.internal;

/**
 * A third-party SDK's own setup, registered under the SDK's name as extra. It has no calls of its
 * own: each plugin's core service does its work in the service lifecycle.
 */
public interface IThirdSdkService {
}
