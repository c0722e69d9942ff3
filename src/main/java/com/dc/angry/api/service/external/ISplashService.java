package com.dc.angry.api.service.external;

/** Splash service, registered by name only; nothing implements or calls it. */
public interface ISplashService {
}
