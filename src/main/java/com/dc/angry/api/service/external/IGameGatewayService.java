package com.dc.angry.api.service.external;

/** Game gateway service; gateway code only checks whether one is registered. */
public interface IGameGatewayService {
}
