/*
 * Channel home-menu operations: float-ball control and page navigation, two bind flows that return
 * ITask results, and queries for real-name authentication and bound social accounts.
 * AuthenticateInfo carries the authentication answer.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

/**
 * SDK Home页菜单
 */
public interface IChannelService {


    /**
     * 悬浮球控制
     */
    void showFloatBall();

    void dismissFloatBall();

    /**
     * 展示主页面
     */
    void mainView();


    /**
     * 跳转便捷登录页面
     */
    void jumpToConvenientPage();

    /**
     * 跳转绑定手机页面
     */
    ITask<String> jumpToPhoneBindPage();

    /**
     * 跳转社交账号绑定页面
     */
    ITask<Void> jumpToSocialBindPage();

    /**
     * 获取实名认证信息
     */
    AuthenticateInfo getUserAuthenticateInfo();

    /**
     * 获取社交账号绑定信息
     */
    String[] getBindSocialList();


    /**
     * isRequestSuccess tells a filled answer from an empty one. The two-int constructor sets it
     * true, while the no-argument constructor leaves it false and both ints at 0.
     */
    class AuthenticateInfo {

        /**
         * Only the two-argument constructor sets this to true; the setters below leave it
         * unchanged.
         */
        public boolean isRequestSuccess;

        private int is_extra_bonus;

        private int is_adult;

        public AuthenticateInfo(int is_extra_bonus, int is_adult) {
            this.is_extra_bonus = is_extra_bonus;
            this.is_adult = is_adult;
            isRequestSuccess = true;
        }

        public AuthenticateInfo(){

        }
        public int getIs_adult() {
            return is_adult;
        }

        public int getIs_extra_bonus() {
            return is_extra_bonus;
        }

        public void setIs_adult(int is_adult) {
            this.is_adult = is_adult;
        }

        public void setIs_extra_bonus(int is_extra_bonus) {
            this.is_extra_bonus = is_extra_bonus;
        }
    }


}
