package com.dc.angry.plugin_lsr_taptap_v4.update;

import com.dc.angry.api.service.external.IUpdateService;
import com.dc.angry.base.apt.ano.ServiceProvider;

/**
 * The TapTap update service, named by the plugin's GenManager. IUpdateService declares no members
 * and no caller asks it for anything, so it is a registration only.
 */
@ServiceProvider(extra = "taptap", value = IUpdateService.class)
public class TaptapV4UpdateService implements IUpdateService {
}
