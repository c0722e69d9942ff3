package com.dc.angry.api.service.external;

/**
 * Douyin (ByteDance GBSDK) data link reporting. Each call returns whether the SDK accepted the
 * report.
 */
public interface IDouYinMonitor {

    boolean onAccountLogin(String account);

    boolean onAccountRegister(String account);

    /**
     * @param price amount as a whole number, passed to the SDK unchanged
     */
    boolean onPay(String orderId, String goodsId, String goodsName, long price, String currency,
                  String subject, String payChannel);

    boolean onRoleLogin(String serverId, String roleId);

    boolean onRoleRegister(String serverId, String roleId);
}
