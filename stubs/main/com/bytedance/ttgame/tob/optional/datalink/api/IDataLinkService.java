package com.bytedance.ttgame.tob.optional.datalink.api;

/**
 * Stand-in for GBSDK's data link (Douyin attribution) service (not served by any registry); each
 * report answers whether it was accepted. Times are in seconds.
 */
public interface IDataLinkService {
    boolean onGameActive();

    boolean onAccountLogin(String account, long timeSeconds);

    boolean onAccountRegister(String account);

    boolean onPay(String orderId, String goodsId, String goodsName, long price, String currency, String subject, String payChannel);

    boolean onRoleLogin(String serverId, String roleId, long timeSeconds);

    boolean onRoleRegister(String serverId, String roleId);
}
