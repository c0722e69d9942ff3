package com.dc.angry.api.service.internal;

/** Delete account service, registered by name only; nothing implements or calls it. */
public interface IDeleteAccountService {
}
