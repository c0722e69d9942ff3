package com.dc.angry.plugin_dc_protocol;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.plugin_dc_protocol.dialog.AgeConfirmDialog;
import com.dc.angry.plugin_dc_protocol.dialog.DialogUtils;
import com.dc.angry.plugin_dc_protocol.dialog.DocumentDialog;
import com.dc.angry.plugin_dc_protocol.dialog.HomePageDialog;
import com.dc.angry.plugin_dc_protocol.impl.IPrivacyListener;
import com.dc.angry.plugin_dc_protocol.spanner.Spanner;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The protocol pages: the home page, the documents, the open-bidding notice and the age check.
 * Pages show over the referenced activity and do nothing when it is gone; call them on the UI
 * thread. Texts come in the set language, always Chinese on the mainland.
 */
public class AgreementSdk {
    private static volatile AgreementSdk sInstance;

    private final Application application;
    private final boolean isChineseMainland;
    private final boolean isHideRejectBtn;
    private final Handler workHandler = new Handler(Looper.getMainLooper());
    private String language;
    /** Read by every page when it shows: whether it lays itself out over the screen's cutout. */
    public boolean mAdapter;

    private AgreementSdk(Application application, String language, boolean isChineseMainland, boolean isHideRejectBtn) {
        this.application = application;
        this.language = language;
        this.isChineseMainland = isChineseMainland;
        this.isHideRejectBtn = isHideRejectBtn;
    }

    /**
     * Sets the pages up for the app; isHideRejectBtn hides the home page's refuse button. The
     * pages take the window's orientation as it is, so screenOrientation is not used.
     */
    public static void init(Application application, String language, boolean isChineseMainland,
                            boolean isHideRejectBtn, int screenOrientation) {
        sInstance = new AgreementSdk(application, language, isChineseMainland, isHideRejectBtn);
    }

    /** The instance made by init, or null before it. */
    public static AgreementSdk getInstance() {
        return sInstance;
    }

    /** A handler on the UI thread for layout checks. */
    public Handler getWorkHandler() {
        return workHandler;
    }

    public void setScreenAdapter(boolean isAdapter) {
        mAdapter = isAdapter;
    }

    /** The language of the page texts, as "en" or "en-US"; empty keeps the app's own. */
    public void setLanguage(String language) {
        this.language = language;
    }

    /** The app's resources in the page language. */
    public Resources getResources() {
        Locale locale = isChineseMainland ? Locale.SIMPLIFIED_CHINESE
                : TextUtils.isEmpty(language) ? null : Locale.forLanguageTag(language);
        if (locale == null) {
            return application.getResources();
        }
        Configuration configuration = new Configuration(application.getResources().getConfiguration());
        configuration.setLocale(locale);
        return application.createConfigurationContext(configuration).getResources();
    }

    public void setText(WeakReference<TextView> textView, int resId) {
        TextView view = textView.get();
        if (view != null) {
            view.setText(getResources().getString(resId));
        }
    }

    /** Shows the string resource content as HTML rendered by the Spanner. */
    public void setTextHtml(WeakReference<TextView> textView, Context context, int content) {
        TextView view = textView.get();
        if (view != null) {
            view.setText(new Spanner().fromHtml(getResources().getString(content)));
        }
    }

    /**
     * As setTextHtml; each part of the text that matches the regular expression patter becomes a
     * link that hands its text to uris.
     */
    public void setTextHtmlMatchClick(WeakReference<TextView> textView, Context context, int content,
                                      String patter, Action1<Object> uris) {
        TextView view = textView.get();
        if (view == null) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(new Spanner().fromHtml(getResources().getString(content)));
        Matcher matcher = Pattern.compile(patter).matcher(text);
        while (matcher.find()) {
            String link = matcher.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    uris.call(link);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(context.getResources().getColor(R.color.dc_main_color));
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The home page over the activity; isCompare titles it as an update of earlier terms. */
    public void showHomePage(WeakReference<Activity> activity, boolean isCompare, IPrivacyListener listener) {
        show(activity, a -> new HomePageDialog(a, isCompare ? R.string.dc_protocol_update_title : R.string.dc_protocol_home_title,
                R.string.dc_protocol_home_content, isHideRejectBtn, listener));
    }

    public void showHomePage(Activity activity, IPrivacyListener listener) {
        showHomePage(new WeakReference<>(activity), false, listener);
    }

    public void showOpenBidding(WeakReference<Activity> activity, IPrivacyListener listener) {
        show(activity, a -> new HomePageDialog(a, R.string.dc_protocol_open_bidding_title,
                R.string.dc_protocol_open_bidding_content, false, listener));
    }

    /** Asks for the age; without the activity the listener gets failure -1. */
    public void showAgeConfirm(WeakReference<Activity> activity, IShowListener listener, int age) {
        if (!show(activity, a -> new AgeConfirmDialog(a, age, listener))) {
            listener.onFailure(-1, "activity is gone");
        }
    }

    public void showPrivacyPolicy(WeakReference<Activity> activity, String content) {
        show(activity, a -> new DocumentDialog(a, R.string.dc_protocol_privacy_policy, content, true));
    }

    public void showPrivacyPolicyNoTranslucent(WeakReference<Activity> activity, String content) {
        show(activity, a -> new DocumentDialog(a, R.string.dc_protocol_privacy_policy, content, false));
    }

    public void showUserAgreement(WeakReference<Activity> activity, String content) {
        show(activity, a -> new DocumentDialog(a, R.string.dc_protocol_user_agreement, content, true));
    }

    public void showUserAgreementNoTranslucent(WeakReference<Activity> activity, String content) {
        show(activity, a -> new DocumentDialog(a, R.string.dc_protocol_user_agreement, content, false));
    }

    /** A checklist document; type is ProtocolService's PERSONAL_CHECKLIST or THIRD_PARTY_LIST. */
    public void showThirdPartyList(WeakReference<Activity> activity, String type, String content) {
        show(activity, a -> new DocumentDialog(a, checklistTitle(type), content, true));
    }

    public void showThirdPartyListNoTranslucent(WeakReference<Activity> activity, String type, String content) {
        show(activity, a -> new DocumentDialog(a, checklistTitle(type), content, false));
    }

    /** Opens url in the system browser, from the activity or else from the app. */
    public void showThirdPartyListForOutLink(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity == null) {
            application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            activity.startActivity(intent);
        }
    }

    private static int checklistTitle(String type) {
        return ProtocolService.PERSONAL_CHECKLIST.equals(type) ? R.string.dc_protocol_personal_checklist
                : R.string.dc_protocol_third_party_list;
    }

    /** Shows the page made for the live activity; false when the activity is gone. */
    private boolean show(WeakReference<Activity> activity, Func1<Dialog, Activity> factory) {
        Activity a = activity == null ? null : activity.get();
        if (a == null || a.isFinishing()) {
            return false;
        }
        DialogUtils.getInstance().showDialog(factory.call(a));
        return true;
    }
}
