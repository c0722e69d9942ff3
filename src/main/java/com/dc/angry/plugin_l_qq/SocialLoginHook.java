package com.dc.angry.plugin_l_qq;

import com.tencent.tauth.Tencent;

/**
 * Gives the Tencent instance a QQ social login works with.
 */
public interface SocialLoginHook {
    Tencent getTencent();
}
