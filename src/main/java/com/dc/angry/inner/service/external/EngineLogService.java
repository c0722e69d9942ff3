package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.base.apt.ano.ServiceProvider;

/**
 * The engine log service; IEngineLogService has no members yet, so it only registers the name.
 */
@ServiceProvider(IEngineLogService.class)
public class EngineLogService implements IEngineLogService {
}
