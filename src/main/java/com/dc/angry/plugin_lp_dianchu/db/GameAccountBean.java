/*
 * Room entity for a saved login account, one row per uid in game_account, also Serializable so it
 * can be passed as a whole. Stored columns cover tokens, credentials, role and server names,
 * timestamps and flags. The three @Ignore fields are not persisted. setType derives resId and
 * typeName for display, so they are only set once a type has been assigned.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.dc.angry.api.R;

import java.io.Serializable;

@Entity(tableName = "game_account")
public class GameAccountBean implements Serializable {
    //账号信息
    @ColumnInfo(name = "account_type")
    //登录方式类型
    private String type;

    @ColumnInfo(name = "longe_token")
    //token
    private String longe_token;

    @ColumnInfo(name = "refresh_token")
    //刷新 token
    private String refresh_token;

    /**
     * Primary key; saving a bean with an existing uid targets that account's row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "uid")
    //用户标识
    private String uid;

    /**
     * Boxed Long, so a missing login time can be stored and read as NULL rather than 0.
     */
    @ColumnInfo(name = "last_login_time")
    //最新一次登陆时间
    private Long last_login_time;

    @ColumnInfo(name = "user_name")
    private String user_name;

    @ColumnInfo(name = "count")
    //数量
    private int count;

    @ColumnInfo(name = "account")
    //账号
    private String account;

    @ColumnInfo(name = "password")
    //密码
    private String password;

    @ColumnInfo(name = "role_name")
    //角色名称
    private String roleName;

    @ColumnInfo(name = "server_name")
    //服务器名称
    private String serverName;

    @ColumnInfo(name = "is_delete")
    private boolean isDelete;

    @ColumnInfo(name = "phone_num")
    private String phoneNum;

    /**
     * Not stored in the database; these values live only on the object and are lost when it is
     * reloaded.
     */
    @Ignore
    public boolean isCommAccount;

    @Ignore
    public int resId;

    @Ignore
    public String typeName;

    public String getAccount() {
        return account;
    }

    @ColumnInfo(name = "current_login_account")
    private boolean currentLoginAccount;

    /**
     * The uid is required because it is the non-null primary key.
     */
    public GameAccountBean(@NonNull String uid) {
        this.uid = uid;
    }

    public int getCount() {
        return count;
    }
    public Long getLast_login_time() {
        return last_login_time;
    }

    public String getLonge_token() {
        return longe_token;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getServerName() {
        return serverName;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getUser_name() {
        return user_name;
    }

    public boolean isCurrentLoginAccount() {
        return currentLoginAccount;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setAccount(String account) {
        this.account = account;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setCurrentLoginAccount(boolean currentLoginAccount) {
        this.currentLoginAccount = currentLoginAccount;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setLast_login_time(Long last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setLonge_token(String longe_token) {
        this.longe_token = longe_token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }


    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Maps the login type code to an icon and a label. Example: "101" gives the facebook icon with
     * typeName "facebook". Codes "1002", "1003" and "1009" all map to the account icon and
     * "account". Any other code, including null, leaves the quick-login icon and does not change
     * typeName, which stays null on a new object.
     */
    public void setType(String type) {
        this.type = type;

        resId = R.mipmap.dc_login_quick;
        if ("100".equals(type)) {
            resId = R.mipmap.dc_login_mobie;
            typeName = "phone";
        } else if ("1002".equals(type) || "1003".equals(type)) {
            resId = R.mipmap.dc_login_account;
            typeName = "account";
        } else if ("101".equals(type)) {
            resId = R.mipmap.dc_login_facebook;
            typeName = "facebook";
        } else if ("102".equals(type)) {
            resId = R.mipmap.dc_login_twitter;
            typeName = "twitter";
        } else if ("103".equals(type)) {
            resId = R.mipmap.dc_login_vk;
            typeName = "vkontakte";
        } else if ("105".equals(type)) {
            resId = R.mipmap.dc_login_google;
            typeName = "google";
        } else if ("136".equals(type)) {
            resId = R.mipmap.dc_loign_huawei;
            typeName = "huawei";
        } else if ("152".equals(type)) {
            resId = R.mipmap.dc_login_qq;
            typeName = "qq";
        } else if ("132".equals(type)) {
            resId = R.mipmap.dc_login_wechat;
            typeName = "weixin";
        } else if ("149".equals(type)) {
            resId = R.mipmap.dc_login_pgs;
            typeName = "pgs";
        } else if("1008".equals(type)){
            //1008为邮箱登录类型
            typeName = "email";
            resId = R.mipmap.dc_login_email;
        }else if("1009".equals(type)){
            //1009为帐号登录类型
            typeName = "account";
            resId = R.mipmap.dc_login_account;
        }else if("159".equals(type)){
            //159为TapTap登录类型
            typeName = "taptap";
            resId = R.mipmap.dc_login_tap;
        }


    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Sets the key and both tokens; every other field keeps its default.
     */
    public GameAccountBean(@NonNull String uid, String longe_token, String refresh_token) {
        this.uid = uid;
        this.longe_token = longe_token;
        this.refresh_token = refresh_token;
    }

    /**
     * Masks both tokens and the password with ***. roleName, serverName, phoneNum and typeName are
     * left out of the output.
     */
    @Override
    public String toString() {
        return "GameAccountBean{" +
                "type='" + type + '\'' +
                ", longe_token='***'" +
                ", refresh_token='***'" +
                ", uid='" + uid + '\'' +
                ", last_login_time=" + last_login_time +
                ", user_name='" + user_name + '\'' +
                ", count=" + count +
                ", account='" + account + '\'' +
                ", password='***'" +
                ", isDelete=" + isDelete +
                ", isCommAccount=" + isCommAccount +
                ", currentLoginAccount=" + currentLoginAccount +
                ", resId=" + resId +
                '}';
    }
}
