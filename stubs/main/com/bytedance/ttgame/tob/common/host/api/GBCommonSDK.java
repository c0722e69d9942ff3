package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ByteDance game SDK (GBSDK) entry, which no registry serves. It sends nothing:
 * init succeeds when given an activity, and its one service, the data link, records each report it
 * is given (as "name:arg,arg") and accepts it.
 */
public class GBCommonSDK {

    public static Application createdWith;
    public static InitConfig initConfig;
    private static final DataLink DATA_LINK = new DataLink();

    public static void onCreate(Application application) {
        createdWith = application;
    }

    /** Answers onSuccess, or onFailed(-1) without an activity. */
    public static void init(Activity activity, InitCallback callback, InitConfig config) {
        initConfig = config;
        if (activity == null) {
            callback.onFailed(-1, "no activity");
        } else {
            callback.onSuccess();
        }
    }

    /** The data link for IDataLinkService, null for any other type. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return type == IDataLinkService.class ? (T) DATA_LINK : null;
    }

    /** The data link's records. */
    public static class DataLink implements IDataLinkService {

        public final List<String> reports = new ArrayList<>();

        private boolean report(String report) {
            reports.add(report);
            return true;
        }

        @Override
        public boolean onGameActive() {
            return report("onGameActive:");
        }

        @Override
        public boolean onAccountLogin(String account, long timeSeconds) {
            return report("onAccountLogin:" + account);
        }

        @Override
        public boolean onAccountRegister(String account) {
            return report("onAccountRegister:" + account);
        }

        @Override
        public boolean onPay(String orderId, String goodsId, String goodsName, long price, String currency, String subject, String payChannel) {
            return report("onPay:" + orderId + "," + goodsId + "," + goodsName + "," + price + "," + currency + "," + subject + "," + payChannel);
        }

        @Override
        public boolean onRoleLogin(String serverId, String roleId, long timeSeconds) {
            return report("onRoleLogin:" + serverId + "," + roleId);
        }

        @Override
        public boolean onRoleRegister(String serverId, String roleId) {
            return report("onRoleRegister:" + serverId + "," + roleId);
        }
    }
}
