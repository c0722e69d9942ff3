package com.dc.angry.api.service.external;

/** Network diagnosis service; only injected into the gateway, no member is called. */
public interface INetworkDiagnosisService {
}
