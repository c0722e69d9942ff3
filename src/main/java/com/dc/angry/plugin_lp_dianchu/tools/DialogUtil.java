/*
 * Chooses which login, account-status or verification dialog to show and queues it through the
 * DialogManager singleton with postShowDialog. Most methods build one dialog and post it. A few
 * first clear open dialogs or pending anti-addiction messages, and the login path branches on the
 * login bean from DianchuSdkManager.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import android.app.Dialog;
import android.content.Context;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountBlockedDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.IdVerificationDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.OverseaEmailDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.OverseasLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.WithdrawalCancelDialog;
import com.dc.angry.plugin_lp_dianchu.help.AntiAddictionHelper;

public class DialogUtil {
    public static void showLoginDialog() {
        showLoginDialog(true);
    }

    public static void showDefaultDialog() {
        // Every open dialog is dismissed first, so the withdrawal-cancel dialog is not stacked on
        // top of another.
        DialogManager.getInstance().dismissAll();
        DialogManager.getInstance().postShowDialog(new WithdrawalCancelDialog());
    }

    public static void showLoginByTemplate(boolean interceptBackPressed, boolean showHistory) {
        // The "domestic" template takes priority over primary_login. The email dialog needs
        // primary_login "email" with isGame104 false; anything else falls through to the overseas
        // dialog.
        if ("domestic".equals(DianchuSdkManager.getInstance().getLoginBean().login_template)) {
            DialogManager.getInstance().postShowDialog(new QuickLoginDialog(interceptBackPressed, showHistory));
        } else if ("email".equals(DianchuSdkManager.getInstance().getLoginBean().primary_login) && !DianchuSdkManager.getInstance().isGame104()) {
            //邮箱登录UI
            DialogManager.getInstance().postShowDialog(new OverseaEmailDialog(interceptBackPressed, showHistory));
        } else {
            DialogManager.getInstance().postShowDialog(new OverseasLoginDialog(interceptBackPressed, showHistory));
        }
    }
    public static void showLoginDialog(boolean interceptBackPressed) {
        // Login dialogs opened this way never show history.
        showLoginByTemplate(interceptBackPressed, false);
    }

    public static void showDialogByCode(int code) {
        DialogManager.getInstance().postShowDialog(new AccountBlockedDialog(code));
    }

    public static void showDialogOfType(int type) {
        Dialog topDialog = DialogManager.getInstance().getTopDialog();
        // Skips posting when a verification dialog is already on top and visible. One that is on
        // top but hidden does not block a new one.
        if ((topDialog instanceof IdVerificationDialog) && topDialog.isShowing()) {
            return;
        }
        DialogManager.getInstance().postShowDialog(new IdVerificationDialog(type));
    }

    public static void showContextDialog(Context context, int type) {
        DialogManager.getInstance().postShowDialog(new IdVerificationDialog(context, type));
    }

    public static void showPrimaryDialog() {
        // Pending anti-addiction messages are cancelled before the check dialog is queued.
        AntiAddictionHelper.cancelPendingMessages();
        DialogManager.getInstance().postShowDialog(new CheckAccountDialog());
    }

    public static void ignoreDialog(Context context, int type) {
    }

    public static void showDialogCanBack(boolean canBack) {
        AntiAddictionHelper.cancelPendingMessages();
        DialogManager.getInstance().postShowDialog(new CheckAccountDialog(canBack));
    }

    public static void showDialogType(int type) {
        DialogManager.getInstance().postShowDialog(new AddictionTipsDialog2(type));
    }
}
