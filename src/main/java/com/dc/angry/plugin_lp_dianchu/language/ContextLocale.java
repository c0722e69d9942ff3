/*
 * Applies the locale chosen by LocaleUtil.resolveLocale to the whole app. It sets the application
 * Resources configuration, the JVM default Locale and the default LocaleList, then builds a
 * Context configured for that locale. attachLocale runs updateAppLocale first and
 * createLocalizedContext second, resolving the locale once in each step. createLocalizedContext
 * also passes the locale to DianchuSdkManager when the SDK already has resources.
 */
package com.dc.angry.plugin_lp_dianchu.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;

import java.util.Locale;

/**
 * 语言切换适配工具类
 */
public class ContextLocale {
    /**
     * 按解析出的语言更新应用及上下文的语言配置
     */
    public static void applyLocale(Context base) {
        // The localized Context returned by attachLocale is dropped here, so only the global
        // changes to resources and defaults remain.
        attachLocale(base);
    }

    public static void updateAppLocale(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale();
        configuration.locale = locale;
        LocaleList localeList = new LocaleList(locale);
        // Sets both the LocaleList default and, below, the Locale default, so code reading either
        // one sees the same locale.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        context.getApplicationContext().createConfigurationContext(configuration);
        Locale.setDefault(locale);
        // Changes the application's shared Resources in place, so strings looked up through it
        // afterwards use the new locale.
        resources.updateConfiguration(configuration, metrics);
    }

    public static Context attachLocale(Context base) {
        updateAppLocale(base);
        return createLocalizedContext(base, LocaleUtil.resolveLocale());
    }

    public static Locale getLocale(){

        return LocaleUtil.resolveLocale();
    }

    public static Context createLocalizedContext(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copies the current configuration so that only the locale differs from what the resources
        // already use.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(config);
        res.updateConfiguration(config, res.getDisplayMetrics());
        // The SDK is told about the locale only once it has resources loaded.
        if (DianchuSdkManager.getInstance().getResources()!= null){
            DianchuSdkManager.getInstance().setLocale(locale);
        }
        return localizedContext;
    }

    /**
     * 获取系统语言，第0个即当前语言
     */
    public static Locale getSystemLocale(){
        LocaleList localeList = LocaleList.getDefault();
        // Index 0 is the user's first-priority system language.
        return localeList.get(0);
    }

    /**
     * 获取设置语言后的语言
     * @param newConfig {@link Configuration}
     * @return 语言
     */
    public static Locale getConfigLocale(Configuration newConfig){

        LocaleList localeList = newConfig.getLocales();

        return localeList.get(0);
    }

}
