package com.dc.angry.api.service.external;

/** YouMe voice service, registered by name only; nothing implements or calls it. */
public interface IYouMe {
}
