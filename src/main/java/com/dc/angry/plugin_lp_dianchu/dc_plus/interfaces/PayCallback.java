/*
 * Single payment entry that receives the social pay service, the client product, the current role,
 * extra JSON, a property map and an isDefault flag, all in one call.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;

import java.util.Map;

/**
 * Callback interface for payment operations.
 */
public interface PayCallback {

    void onPay(ISocialPayService payService, IPayService.ClientProduct payProduct,
               IPayService.Role currentRole, String extJson, Map<String, Object> props, boolean isDefault);
}
