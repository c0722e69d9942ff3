/*
 * Operations for one channel: sending business events with role details, registering listeners,
 * showing web, customer-service, rating and network-test pages, sharing and binding accounts, and
 * querying capability flags and ids. Asynchronous results come back through Action1 callbacks
 * rather than ITask. ChuangKuUserRoleInfo gathers the role data that goes with each event.
 */
package com.dc.angry.api.service.external;

import com.aq.sdk.model.ShareInfo;
import com.aq.sdk.model.WebActivitiesInfo;
import com.dc.angry.base.arch.action.Action1;

import java.util.List;
import java.util.Map;

/**
 * SDK Home页菜单
 */
public interface IChuangKuChannelService {

    //创酷发送业务事件
    void setEvent(int event, String params , ChuangKuUserRoleInfo chuangKuUserRoleInfo);

    void addCustomerListener(Action1<Integer> listener);//创酷添加监听事件

    void cpSaveCrashInfo(Map<String, Object> map);

    String getAppId(); //获取创酷的appId

    int getCurrChannel();//获取创酷的渠道id

    void showWebActivities(WebActivitiesInfo webActivitiesInfo);//显示官网活动，资讯，礼包领取的H5界面

    void showCustomer();//显示客服中心

    void showNetworkTestPage();//显示网络检测页面

    void showWebView(String url);//显示自定义链接

    /**
     * The listener receives a List<String> when binding reports back.
     */
    void bindAccount(Action1<List<String>> listener);//绑定账号

    boolean isCanLogout();

    boolean isCanBind();//判断是否能进行账号绑定

    boolean isTestEnv();

    boolean isHaveCustomer();//是否有客服系统

    boolean isHaveUserCenter();//是否有用户中心

    void mainView();//展示主页面

    String[] getBindSocialList();

    /**
     * The Boolean callback reports the share result.
     */
    void chuangKuShare(ShareInfo shareInfo, Action1<Boolean> callback);//创酷账号分享

    void showCustomizeScoreUi();//显示评分界面

    boolean isCanShare();//是否可以分享

    int unReadMessageCount();//获取未读消息数

    boolean isAccountBound();//判断是否绑定了账号

    /**
     * Every String field starts as "" and ext starts as "{}", so a partly filled instance never
     * holds null text; the numeric fields start at 0.
     */
    class ChuangKuUserRoleInfo {

        public String roleId = "";
        public String roleName = "";
        public String roleLevel = "";
        public String zoneName = "";
        public String serverName = "";

        public int zoneId; //区服ID
        public int serverId; //服务器id

        public String professionId = "";
        public String professionName = "";
        public String gender = "";
        public int partyId; //工会id
        public String partyName = "";
        public int vip; //vip 等级
        public long power;
        public long remainingSum; //充值金额
        public int friendCount; //朋友个数
        public long roleCreateTime; //创建时间
        /**
         * Defaults to "{}", an empty JSON object, so unset extra data still reads as valid JSON.
         */
        public String ext = "{}";
    }
}
