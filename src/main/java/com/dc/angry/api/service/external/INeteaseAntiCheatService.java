/*
 * Anti-cheat hooks: an asynchronous token fetch, role-info reporting, a logout notice, touch-event
 * registration and a general ioctl string call. AntiCheatExFactory builds AntiCheatEx failures,
 * and its single constant carries a fixed code and message.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface INeteaseAntiCheatService {

    /**
     * 获取token
     */
    ITask<String> getTokenAsync();
    /**
     * 设置角色信息
     */
    int setRoleInfo(String roleId, String roleName, String roleLevel, String serverId, int partyId, String partyName);

    /**
     * 请在程序退出登录时调用
     */
    void logout();

    /**
     * 注销触摸事件监听
     */
    void unregisterTouchEvent();
    /**
     * 注册触摸事件监听
     * @param type 防穿透模式
     */
    void registerTouchEvent(int type, int sensitivity);

    String ioctl(int cmdIndex, String param);

    enum AntiCheatExFactory implements IExFactory<AntiCheatEx> {
        ANTI_CHEAT_GET_TOKEN_ERROR(999002, "获取token异常");

        private final int code;

        private final String message;

        AntiCheatExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public AntiCheatEx create(Throwable cause, Integer subCode, String subMessage) {
            return new AntiCheatEx(message, code, cause, subCode, subMessage);
        }

        @Override
        public AntiCheatEx create(Throwable cause) {
            // Unlike the login and update factories in this package, this passes null as the
            // sub-message instead of extracting one from the cause, so only the cause itself
            // carries the detail.
            return create(cause, null, null);
        }

        public AntiCheatEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AntiCheatEx create() {
            // The cast selects the Throwable overload; a bare null would also match
            // create(Integer).
            return create((Throwable) null);
        }
    }

    /**
     * AntiCheat 错误
     */
    class AntiCheatEx extends DcEx {
        /**
         * The constructor is private, so instances come only from AntiCheatExFactory.
         */
        private AntiCheatEx(String message, int code, Throwable cause, Integer subCode,
                            String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }
    }
}
