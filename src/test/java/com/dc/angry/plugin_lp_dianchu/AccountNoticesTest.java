/*
 * Checks the ban, deletion and undo notices as a player meets them. Each test starts the game,
 * sets the device or account state in UserCenterStub, then either posts a notice to DialogManager
 * or walks the login screen with the LoginScreens helpers, and reads the text of the dialog that
 * comes up. Text that a dialog fills in after it appears is awaited with until before it is
 * compared. newProcess runs once before the first test and again after each test, after settle.
 */
package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountBlockedDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CancellationTipsDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.WithdrawalCancelDialog;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A banned device's login shows the ban notice with the time left; an account waiting for its
 * deletion is offered the undo at login, and undoing logs it in; the deletion notice tells the days
 * and hours left and its button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNoticesTest {

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    /**
     * settle comes before newProcess, so the next test starts in the process newProcess sets up,
     * not in the one this test used.
     */
    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    @Test
    public void deletionNoticeShowsTheTimeLeft() {
        AngryActivity game = startGame();
        AtomicBoolean confirmed = new AtomicBoolean();
        DialogManager.getInstance().postShowDialog(new CancellationTipsDialog(game, R.style.MyDialog, 0, () -> confirmed.set(true)));
        CancellationTipsDialog dialog = top(CancellationTipsDialog.class);
        // 7 days are 7 × 24 = 168 hours, and the text gives both figures in both sentences.
        assertEquals("注销申请已提交，将在7天（168小时）后完成注销。7天（168小时）内重新登录可撤销注销。", dialog.contentView6.getText().toString());
        tap(dialog.verifyView);
        assertTrue(confirmed.get());
        assertEquals(0, DialogManager.getInstance().getDialogCount());
    }

    @Test
    public void bannedDeviceShowsTheBanNoticeWithItsEndTime() {
        startGame();
        // The ban ends 3 × 86400 + 5 × 3600 + 1800 = 282600 s from now, which is 3 days, 5 hours
        // and 30 minutes.
        UserCenterStub.banDevice(DianchuSdkManager.getInstance().getDeviceId(), 1,
                System.currentTimeMillis() / 1000 + 3 * 86400 + 5 * 3600 + 1800);
        login();
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        tap(quick.agreeText);
        tapLoginIcon(quick, "-2");
        AccountBlockedDialog notice = top(AccountBlockedDialog.class);
        until(() -> notice.leftTimeView.getText().length() > 0);
        assertEquals("设备已被封禁", notice.titleView.getText().toString());
        assertEquals("封禁原因：使用第三方辅助工具", notice.contentView4.getText().toString());
        // Only whole days and hours are shown, so the extra half hour is dropped. It also keeps
        // the seconds the test takes from pulling the shown hours below 5.
        assertEquals("剩余时间：3天5小时", notice.leftTimeView.getText().toString());
    }

    @Test
    public void accountWaitingForDeletionIsRecoveredAtLogin() {
        startGame();
        String uid = UserCenterStub.register("player23", "secret23");
        // The deletion is set to finish 7 × 86400 = 604800 s from now, which is 168 hours.
        // cancel_end is in seconds, like the ban end.
        UserCenterStub.accounts().get(uid).put("cancel_end", System.currentTimeMillis() / 1000 + 7 * 86400);
        AtomicReference<Object> login = login();
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        tap(quick.switchLoginText);
        type(quick.accountEdit, "player23");
        type(quick.passwordEdit, "secret23");
        tap(quick.agreeText);
        tap(quick.loginButton);
        WithdrawalCancelDialog undo = top(WithdrawalCancelDialog.class);
        until(() -> undo.contentView2.getText().toString().contains("正在注销中"));
        // The seconds the login takes bring the 168 hours just under the mark, so the countdown
        // reads 167:59 followed by the seconds.
        assertTrue(undo.contentView2.getText().toString().contains("将于167:59:"));
        // While the undo offer is open, the login has not yet given a result.
        assertFalse(login.get() != null);
        tap(undo.recoverView);
        userInfo(login);
        // Recovering the account clears cancel_end in the stub, and the recovered account is the
        // first one saved.
        assertNull(UserCenterStub.accounts().get(uid).get("cancel_end"));
        assertEquals(uid, savedAccounts().get(0).getUid());
    }
}
