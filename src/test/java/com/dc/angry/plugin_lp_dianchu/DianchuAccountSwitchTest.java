/*
 * Checks what the game sees around a logout, an account switch and its exit call. A listener
 * records the login and logout events the service reports as strings in order, so each step can be
 * checked against the exact list so far. The switch goes from a device login through logout to the
 * account picker, and from there to an account and password login. The exit test calls exit twice,
 * once taking each button.
 */
package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.InterceptBackDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game's logout, the account switch it is told about through its user-state listener,
 * and the confirmation the game's exit call asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuAccountSwitchTest {

    /**
     * Gives the first test the same starting point that nextProcess gives each later test.
     */
    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    @Test
    public void logoutThenSwitchToAnotherAccount() {
        startGame();
        String other = UserCenterStub.register("player03", "secret03");
        List<String> events = new ArrayList<>();
        // The listener is registered before login() so that no event is missed. The list only
        // grows, which lets until wait on its size.
        loginService().registerUserStateListener(new IUserStateListener() {
            @Override
            public void onLogin(AccessToken token) {
                events.add("login");
            }

            @Override
            public void onLogout(int type) {
                events.add("logout " + type);
            }
        });
        login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        tap(dialog.agreeText);
        tapLoginIcon(dialog, "-2");
        until(() -> DianchuLoginService.loginState == DianchuLoginService.STATE_LOGGED_IN);

        loginService().logout();
        CheckAccountDialog picker = top(CheckAccountDialog.class);
        // The logout is reported once with type 1, and the account picker is what comes up next.
        assertEquals("[logout 1]", events.toString());
        assertFalse(DianchuLoginService.loginState == DianchuLoginService.STATE_LOGGED_IN);

        tap(picker.moreLoginText);
        QuickLoginDialog more = top(QuickLoginDialog.class);
        tap(more.switchLoginText);
        type(more.accountEdit, "player03");
        type(more.passwordEdit, "secret03");
        tap(more.agreeText);
        tap(more.loginButton);
        // The second event arrives after the network login, so the test waits for it before
        // comparing the whole list.
        until(() -> events.size() == 2);
        assertEquals("[logout 1, login]", events.toString());
        assertEquals(other, DianchuSdkManager.getInstance().getCurrentAccount().getUid());
        // Two accounts are saved, the device account from the first login and player03.
        assertEquals(2, savedAccounts().size());
    }

    @Test
    public void exitAsksFirst() {
        AngryActivity game = startGame();
        IDeviceService device = ServiceFinderProxy.findService(IDeviceService.class);
        device.exit();
        InterceptBackDialog confirm = top(InterceptBackDialog.class);
        // Cancelling only closes the confirmation and leaves the game running.
        tap(confirm.cancelButton);
        until(() -> !confirm.isShowing());
        assertFalse(game.isFinishing());

        device.exit();
        // The exit button closes every dialog and finishes the activity.
        tap(top(InterceptBackDialog.class).exitButton);
        assertEquals(0, DialogManager.getInstance().getDialogCount());
        assertTrue(game.isFinishing());
    }
}
