/*
 * Tests the real-name check of a mainland build. The config is switched to the mainland and the
 * SDK manager rebuilt before the game starts. A password login then brings up
 * IdVerificationDialog, and UserCenterStub is told which ID number to accept. An adult is marked
 * adult and asked about once, while a minor's play time is run down on the main looper's clock
 * until the notice dialog shows.
 */
package com.dc.angry.plugin_lp_dianchu;

import android.os.Looper;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IProtocolInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.facade.ConfigManager;
import com.dc.angry.facade.SDK;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.IdVerificationDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.help.MessageHandler;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A mainland login without a real name asks for one; an adult plays on, a minor is counted
 * down and told when the play time is over.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Anti-addiction path whose request count shows how often play permission was asked.
     */
    private static final String PLAY = "anti-addiction/game/IsUserAllowToPlay";

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    /** The game of a mainland build: the config turned to the mainland before the plugin starts. */
    private static AngryActivity startMainlandGame() {
        ConfigManager config = SDK.Companion.getInstance().getConfig();
        // The config's inner is_chinese_mainland flag is turned on and reloaded through the
        // dispatcher before the plugin is rebuilt.
        config.getRoot().getJSONObject("inner").put("is_chinese_mainland", true);
        SDK.Companion.getInstance().getDispatcher().load(config);
        // The running manager is read before its singleton is dropped, so init gets the same login
        // bean, orientation and gateway, with true as its second argument.
        DianchuSdkManager overseas = DianchuSdkManager.getInstance();
        // Cleared as in newProcess, so that init builds a new manager.
        DianchuSdkManager.instance = null;
        DianchuSdkManager.lifecycleCallbacks.clear();
        DianchuSdkManager.init(ServiceFinderProxy.findService(IAndroidService.class), true, overseas.getLoginBean(),
                overseas.getScreenOrientation(), overseas.getGatewayService(), ServiceFinderProxy.findService(IProtocolInnerService.class));
        return startGame();
    }

    /** Logs a new account in by password; the real-name dialog the login opens. */
    private static IdVerificationDialog loginWithoutRealName(String account) {
        AtomicReference<Object> login = login();
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        // The password is fixed at secret22, so each test registers its account with it.
        tap(quick.switchLoginText);
        type(quick.accountEdit, account);
        type(quick.passwordEdit, "secret22");
        tap(quick.agreeText);
        tap(quick.loginButton);
        // The login's UserInfo is awaited first, and only then is IdVerificationDialog expected on
        // top.
        userInfo(login);
        IdVerificationDialog dialog = top(IdVerificationDialog.class);
        if (!dialog.agreementCheckBox.isChecked()) {
            tap(dialog.agreementText);
        }
        return dialog;
    }

    private static void verify(IdVerificationDialog dialog, String idNumber) {
        type(dialog.realNameView, "张三");
        type(dialog.idCardView, idNumber);
        // UserCenterStub is told the number before the tap, so its answer concerns this number.
        UserCenterStub.nextIdCard(idNumber);
        tap(dialog.verifyButton);
        // The dialog closing marks the end of verification.
        until(() -> !dialog.isShowing());
    }

    @Test
    public void adultIsVerifiedAndPlaysOn() {
        startMainlandGame();
        String uid = UserCenterStub.register("player22", "secret22");
        IdVerificationDialog dialog = loginWithoutRealName("player22");
        type(dialog.realNameView, "张三");
        // This number has 17 digits, one short of the 18-digit number accepted below, and the
        // dialog refuses it with a format toast.
        type(dialog.idCardView, "11010119900101123");
        tap(dialog.verifyButton);
        assertEquals("身份证号码格式不正确|", lastToast());

        verify(dialog, "110101199001011234");
        // The adult flag is stored on the account, and play permission is asked once.
        assertEquals(1, UserCenterStub.accounts().get(uid).get("is_adult"));
        assertEquals(1, BackendServer.requests(PLAY));
    }

    @Test
    public void minorIsCountedDownAndToldWhenPlayTimeIsOver() {
        startMainlandGame();
        UserCenterStub.register("player22", "secret22");
        IdVerificationDialog dialog = loginWithoutRealName("player22");
        // The birth year is twelve years before the current year, so the holder is a minor in
        // whatever year the test runs.
        verify(dialog, "110101" + LocalDate.now().minusYears(12).getYear() + "06011234");
        // For the minor, play permission is asked a second time and MessageHandler.awaitTime turns
        // positive before the clock is advanced.
        until(() -> BackendServer.requests(PLAY) == 2 && MessageHandler.awaitTime > 0);
        assertEquals(2, DianchuSdkManager.getInstance().getAddictionInfo().getIdentity_type());

        // The main looper's clock is moved to 60 s before the minor's allowed seconds end, and no
        // notice may show yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(UserCenterStub.MINOR_SECONDS - 60));
        assertFalse(DialogManager.getInstance().getTopDialog() instanceof AddictionTipsDialog2);
        // Another 120 s passes the limit by 60 s, after which AddictionTipsDialog2 must come on
        // top with its fixed notice text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        AddictionTipsDialog2 notice = top(AddictionTipsDialog2.class);
        assertEquals("根据国家防沉迷规定，当前时段无法进入游戏。", notice.contentView5.getText().toString());
    }
}
