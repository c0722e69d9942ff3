package com.dc.angry.plugin_lp_dianchu.bean;

/**
 * One row of the user center list (and of the social bind list): its title, click type, icon and
 * the texts and switches of its right side. Rows are tappable unless the user info says otherwise.
 */
public class UsercenterRvBean {
    public String title;
    public String clickType;
    public String loginType;
    public int iconRes;
    public String rightText;
    public String rightBgText;
    public boolean isShowRedPoint;
    public boolean itemIsClickable = true;
    public boolean rightBgTextCanClick;
    public boolean isShowRightBgView;
    public boolean isShowRightTextView;
    public boolean rightIconIsShow;
    public boolean isBindSocialFrag;
    public boolean isVisbility = true;
}
