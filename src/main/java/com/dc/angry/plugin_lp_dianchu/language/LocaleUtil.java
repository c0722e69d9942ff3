/*
 * Turns SDK state into a Locale and derives lowercase language and country strings from it. On the
 * mainland, resolveLocale always returns Simplified Chinese. Otherwise it parses the engine
 * language from the package inner service, and falls back to the phone's system language when that
 * is empty. Unusual language codes are mapped to standard ones in both paths. getSavedLocaleTag
 * reads the engine language from DianchuSdkManager directly, a different getter, and only uses
 * getLocaleTag when that value is empty.
 */
package com.dc.angry.plugin_lp_dianchu.language;

import android.text.TextUtils;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Example: a resolved zh_TW locale gives "tw". A locale with no country gives "".
     */
    public static String getCountryCode() {
        Locale locale = resolveLocale();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        return country.toLowerCase();
    }

    public static String getSavedLocaleTag() {
        String savedLanguage = DianchuSdkManager.getInstance().getEngineLanguage();
        if (TextUtils.isEmpty(savedLanguage)) {
            savedLanguage = getLocaleTag();
        }
        return savedLanguage;
    }

    public static String getLanguageCode() {
        Locale locale = resolveLocale();
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        return language.toLowerCase();
    }

    public static String getLocaleTag() {
        Locale locale = resolveLocale();
        // Builds "language-country" and lowercases it. For example, Locale("pt","BR") gives
        // "pt-br" and TRADITIONAL_CHINESE gives "zh-tw".
        StringBuilder builder = new StringBuilder(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            builder.append("-").append(locale.getCountry());
        }
        final String language = builder.toString();
        // Empty only when the language is empty. In that case the country is empty too, because a
        // country would have added at least "-".
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        return language.toLowerCase();
    }

    /**
     * 国区固定使用简体中文，海外区根据引擎语言解析，引擎语言为空时使用手机语言
     */
    public static Locale resolveLocale() {
        // On the mainland, both the engine language and the system language are ignored.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            //国区直接使用简体中文
            return Locale.SIMPLIFIED_CHINESE;
        } else {
            String language = DianchuSdkManager.getInstance().getPackageInnerService().getEngineLanguage();
            // These four spellings are matched without regard to case, so "ZH-TW" and "hk" both
            // give zh_TW.
            if ("zh-hk".equalsIgnoreCase(language) || "zh-tw".equalsIgnoreCase(language)
                    || "tw".equalsIgnoreCase(language) || "hk".equalsIgnoreCase(language)) {
                //此处海外区可能返回的是类似zh-tw zh-hk等繁体语言
                //繁体直接返回繁体
                return Locale.TRADITIONAL_CHINESE;
            } else {
                // TextUtils.isEmpty also covers null, so a missing engine language falls back to
                // the system locale.
                if (TextUtils.isEmpty(language)) {
                    Locale locale = ContextLocale.getSystemLocale();
                    //海外部分地区语言处理
                    if ("ids".equals(locale.getLanguage()) || "in".equals(locale.getLanguage())) {
                        locale = new Locale("id");
                    }
                    if ("jp".equals(locale.getLanguage())) {
                        locale = new Locale("ja");
                    }
                    if ("kr".equals(locale.getLanguage())) {
                        locale = new Locale("ko");
                    }
                    return locale;
                } else {
                    //部分中文处理
                    if (language.toLowerCase().startsWith("zh")) {
                        return Locale.SIMPLIFIED_CHINESE;
                    }
                    //按“-”拆分，第一段为语言类型
                    String[] lags = language.split("-");
                    // String.split never returns null. An input made only of hyphens, such as "-",
                    // returns an empty array because trailing empty strings are removed, so it
                    // takes this system-locale branch.
                    if (lags == null || lags.length <= 0) {
                        Locale locale = ContextLocale.getSystemLocale();
                        //海外部分地区语言处理
                        if ("ids".equals(locale.getLanguage()) || "in".equals(locale.getLanguage())) {
                            locale = new Locale("id");
                        }
                        if ("jp".equals(locale.getLanguage())) {
                            locale = new Locale("ja");
                        }
                        if ("kr".equals(locale.getLanguage())) {
                            locale = new Locale("ko");
                        }
                        return locale;
                    } else {
                        //海外部分地区语言处理
                        if ("ids".equals(lags[0]) || "in".equals(lags[0])) {
                            return new Locale("id");
                        }
                        if ("jp".equals(lags[0])) {
                            return new Locale("ja");
                        }
                        if ("kr".equals(lags[0])) {
                            return new Locale("ko");
                        }
                        // Example: "fr" gives Locale("fr","") and "en-US" gives en_US.
                        if (lags.length == 1) {
                            return new Locale(lags[0], "");
                        } else if (lags.length == 2) {
                            return new Locale(lags[0], lags[1]);
                        } else {
                            //三段时第三段作为地区，第二段作为变体
                            return new Locale(lags[0], lags[2], lags[1]);
                        }
                    }
                }
            }
        }
    }
}
