package com.dc.angry.plugin_lp_dianchu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IChannelService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_l_qq.QQTest;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.bean.UsercenterRvBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.ui.BindEmailFrag;
import com.dc.angry.plugin_lp_dianchu.ui.BindPhoneFrag;
import com.dc.angry.plugin_lp_dianchu.ui.BindSocialFrag;
import com.dc.angry.plugin_lp_dianchu.ui.ConsumptionOrderFrag;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.BindSocialDialog;
import com.dc.angry.plugin_lp_dianchu.bean.BindSocialBean;
import com.dc.angry.plugin_lp_dianchu.ui.MainlandCancellationAgainFrag;
import com.dc.angry.plugin_lp_dianchu.ui.MainlandCancellationFrag;
import com.dc.angry.plugin_lp_dianchu.ui.MainlandCancellationVerifyFrag;
import com.dc.angry.plugin_lp_dianchu.ui.OverseasCancellationAgainFrag;
import com.dc.angry.plugin_lp_dianchu.ui.OverseasCancellationFrag;
import com.dc.angry.plugin_lp_dianchu.ui.OverseasCancellationVerifyFrag;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CancellationTipsDialog;
import com.dc.angry.plugin_lp_dianchu.ui.ChangeBindingFirstFrag;
import com.dc.angry.plugin_lp_dianchu.ui.ChangeBindingSecondFrag;
import com.dc.angry.plugin_lp_dianchu.ui.ChangeBindingTipsFrag;
import com.dc.angry.plugin_lp_dianchu.ui.UpdatePasswordAbroadFrag;
import com.dc.angry.plugin_lp_dianchu.ui.UpdatePasswordFrag;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.plugin_lp_dianchu.widget.CommItemView;
import com.dc.angry.plugin_dc_protocol.ProtocolConsentTest;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterFrag;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center the game opens through IChannelService.mainView(), after a login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest {

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    /** Logs in with a password account. */
    static void logIn() {
        UserCenterStub.register("player01", "secret01");
        QuickLoginDialog dialog;
        java.util.concurrent.atomic.AtomicReference<Object> login = login();
        dialog = top(QuickLoginDialog.class);
        tap(dialog.switchLoginText);
        type(dialog.accountEdit, "player01");
        type(dialog.passwordEdit, "secret01");
        tap(dialog.agreeText);
        tap(dialog.loginButton);
        userInfo(login);
        settle();
    }

    /** Logs in with a phone and a captcha (a "100" account). */
    static void logInByPhone() {
        AtomicReference<Object> login = login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        type(dialog.phoneEdit, "13800138000");
        tap(dialog.agreeText);
        tap(dialog.captchaEdit.sendCodeTv);
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.captchaEdit, UserCenterStub.lastCaptcha());
        tap(dialog.loginButton);
        userInfo(login);
        settle();
    }

    /** Logs in and opens the user center as the game does. */
    static UserCenterActivity openUserCenter(AngryActivity game) {
        logIn();
        ServiceFinderProxy.findService(IChannelService.class).mainView();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity.class, next).setup().get();
    }

    /**
     * Makes this process a mainland one before the game starts: the config's "inner" section turned
     * (ProtocolConsentTest.mainland) and the plugin's manager built anew as the Application's start does.
     */
    static void mainland() {
        ProtocolConsentTest.mainland();
        DianchuSdkManager.instance = null;
        ServiceFinderProxy.findService(IAndroidService.class).getLifeCycleDispatcher().getOnApplicationCreate().dispatch();
    }

    /** The user center the game's call started, with the page it opened on. */
    static UserCenterActivity started(AngryActivity game) {
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(UserCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    static Fragment page(UserCenterActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_center);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the user center's row of that click type, scrolled into view. */
    static void tapRow(UserCenterFrag center, int clickType) {
        tapRow(center.rootView.findViewById(R.id.act_usercenter_rv), center.items, clickType);
    }

    /** Taps the row of that click type in a list of user center rows, scrolled into view. */
    static void tapRow(RecyclerView rv, List<UsercenterRvBean> items, int clickType) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(clickType).equals(items.get(i).clickType)) {
                int position = i;
                rv.scrollToPosition(position);
                until(() -> rv.findViewHolderForAdapterPosition(position) != null);
                CommItemView row = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_usercenter_rvciv);
                tap(row.getRightBgView());
                return;
            }
        }
        throw new AssertionError("no row " + clickType);
    }

    static void touch(View decor, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game shows the ball; a drag docks it half-hidden at the edge, a tap opens the user center. */
    @Test
    public void floatBallShowsDocksAndOpensTheUserCenter() {
        AngryActivity game = startGame();
        logIn();
        IChannelService channel = ServiceFinderProxy.findService(IChannelService.class);
        channel.showFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        FloatBall ball = FloatBall.getInstance();
        assertTrue(ball.isShowing());
        View decor = ball.getContentView().getRootView();
        touch(decor, MotionEvent.ACTION_DOWN, 100, 300);
        touch(decor, MotionEvent.ACTION_MOVE, 250, 400);
        touch(decor, MotionEvent.ACTION_MOVE, 500, 500);
        touch(decor, MotionEvent.ACTION_UP, 500, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(FloatBall.snappedToEdge);
        assertEquals(-ball.ballWidth / 2, (int) ball.posX);
        touch(decor, MotionEvent.ACTION_DOWN, 10, 500);
        touch(decor, MotionEvent.ACTION_UP, 10, 500);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        channel.dismissFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ball.isShowing());
    }

    /** The email row opens the bind page; a captcha mailed by the stand-in binds the email. */
    @Test
    public void bindEmailWithACaptcha() {
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag center = (UserCenterFrag) page(activity);
        until(() -> center.dataLoaded);
        RecyclerView rv = center.rootView.findViewById(R.id.act_usercenter_rv);
        CommItemView row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_usercenter_rvciv);
        tap(row.getRightBgView());
        BindEmailFrag bind = (BindEmailFrag) page(activity);
        bind.emailInput.editText.setText("player01@example.com");
        tap(bind.codeInput.getRightTv());
        until(() -> UserCenterStub.lastCaptcha() != null);
        bind.codeInput.editText.setText(UserCenterStub.lastCaptcha());
        tap(bind.submitButton);
        until(() -> page(activity) instanceof UserCenterFrag);
        assertEquals(1, BackendServer.requests("usercenter-v4/usercenter/dcsdk/BindMailAndType"));
        assertTrue(UserCenterStub.accounts().get(bind.account.getUid()).containsKey("email"));
    }

    /** A mainland player without a phone binds one with a captcha; the game's await gets it masked. */
    @Test
    public void jumpToPhoneBindPageCompletesWithTheMaskedPhone() {
        mainland();
        AngryActivity game = startGame();
        logIn();
        AtomicReference<Object> bound = await(ServiceFinderProxy.findService(IChannelService.class).jumpToPhoneBindPage());
        UserCenterActivity activity = started(game);
        BindPhoneFrag bind = (BindPhoneFrag) page(activity);
        bind.phoneInput.editText.setText("13812345678");
        bind.codeInput.editText.setText(captchaFor(bind.codeInput.getRightTv()));
        tap(bind.submitButton);
        until(() -> bound.get() != null);
        assertEquals("138****5678", bound.get());
        assertTrue(activity.isFinishing());
        assertTrue(UserCenterStub.accounts().get(bind.account.getUid()).containsKey("phone"));
    }

    /** On the mainland the phone row binds a phone with a captcha and goes back to the user center. */
    @Test
    public void bindPhoneWithACaptcha() {
        mainland();
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag center = (UserCenterFrag) page(activity);
        until(() -> center.dataLoaded);
        tapRow(center, 1);
        BindPhoneFrag bind = (BindPhoneFrag) page(activity);
        bind.phoneInput.editText.setText("13812345678");
        bind.codeInput.editText.setText(captchaFor(bind.codeInput.getRightTv()));
        tap(bind.submitButton);
        until(() -> page(activity) instanceof UserCenterFrag);
        assertEquals(1, BackendServer.requests("usercenter-v4/usercenter/dcsdk/BindPhone"));
        assertTrue(UserCenterStub.accounts().get(bind.account.getUid()).containsKey("phone"));
    }

    /** A mainland account's rows; the screenshot of the page goes to target/screenshots. */
    @Test
    public void userCenterListsTheMainlandRows() throws Exception {
        mainland();
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag frag = (UserCenterFrag) page(activity);
        until(() -> frag.dataLoaded);
        List<String> titles = new ArrayList<>();
        for (UsercenterRvBean item : frag.items) {
            titles.add(item.title + "-" + item.clickType);
        }
        // An account login without a phone: no password row; the real-name, order, service and update rows stay hidden.
        assertEquals(Arrays.asList("绑定手机-1", "绑定邮箱-8", "社交账号管理-9", "用户协议-4", "隐私政策-5",
                "个人信息收集清单-11", "第三方SDK清单-12", "账号注销-3", "退出登录-10"), titles);
        LoginScreens.screenshot(activity.getWindow(), "usercenter_mainland.png");
    }

    /** Opens the user center as the game does once a player is logged in; its page once loaded. */
    static UserCenterFrag mainView(AngryActivity game) {
        ServiceFinderProxy.findService(IChannelService.class).mainView();
        UserCenterFrag center = (UserCenterFrag) page(started(game));
        until(() -> center.dataLoaded);
        return center;
    }

    /** A captcha the stand-in issues for the tap on button. */
    static String captchaFor(View button) {
        String before = UserCenterStub.lastCaptcha();
        tap(button);
        until(() -> UserCenterStub.lastCaptcha() != null && !UserCenterStub.lastCaptcha().equals(before));
        return UserCenterStub.lastCaptcha();
    }

    /**
     * A mainland phone account changes its phone: the new phone checked, the old phone's
     * captcha, the new phone's; then the player is logged out.
     */
    @Test
    public void changeTheBoundPhoneInThreeSteps() {
        mainland();
        AngryActivity game = startGame();
        logInByPhone();
        UserCenterFrag center = mainView(game);
        UserCenterActivity activity = (UserCenterActivity) center.getActivity();
        Map<String, Object> record = UserCenterStub.accounts().get(center.account.getUid());
        Object oldPhone = record.get("phone");
        tapRow(center, 1);
        ChangeBindingTipsFrag tips = (ChangeBindingTipsFrag) page(activity);
        tips.phoneInput.editText.setText("13912345678");
        tap(tips.nextButton);
        until(() -> page(activity) instanceof ChangeBindingFirstFrag);
        ChangeBindingFirstFrag first = (ChangeBindingFirstFrag) page(activity);
        String captcha = captchaFor(first.captchaInput.getRightBtn());
        // A wrong captcha is refused and the page stays; the one the token's request issued passes.
        first.captchaInput.editText.setText("wrong1");
        tap(first.nextButton);
        until(() -> String.valueOf(lastToast()).contains("-311-"));
        assertTrue(page(activity) instanceof ChangeBindingFirstFrag);
        first.captchaInput.editText.setText(captcha);
        tap(first.nextButton);
        until(() -> page(activity) instanceof ChangeBindingSecondFrag);
        ChangeBindingSecondFrag second = (ChangeBindingSecondFrag) page(activity);
        second.captchaInput.editText.setText(captchaFor(second.captchaInput.getRightBtn()));
        tap(second.nextButton);
        until(activity::isFinishing);
        assertFalse(oldPhone.equals(record.get("phone")));
        assertEquals(1, BackendServer.requests("usercenter-v4/usercenter/dcsdk/ChangeBindPhone"));
        assertFalse(DianchuLoginService.loginState == DianchuLoginService.STATE_LOGGED_IN);
    }

    /**
     * Mainland cancellation: the agreement agreed, the identity (name and ID) verified, the
     * cancellation confirmed; its tips dialog closes the user center. An identity the server no
     * longer finds cancels nothing.
     */
    @Test
    public void mainlandCancellationThroughItsVerifyStep() {
        mainland();
        AngryActivity game = startGame();
        logIn();
        UserCenterFrag center = mainView(game);
        UserCenterActivity activity = (UserCenterActivity) center.getActivity();
        tapRow(center, 3);
        MainlandCancellationFrag agreement = (MainlandCancellationFrag) page(activity);
        until(() -> BackendServer.requests("dc-update/sdk/GetDocumentUrl") == 1);
        tap(agreement.mOptionWrap);
        tap(agreement.btCancellation);
        MainlandCancellationVerifyFrag verify = (MainlandCancellationVerifyFrag) page(activity);
        verify.nameInput.editText.setText("张三");
        verify.idInput.editText.setText("11010519491231002X");
        tap(verify.verifyButton);
        until(() -> page(activity) instanceof MainlandCancellationAgainFrag);
        // The server no longer finds that identity: nothing is cancelled and the account stays saved.
        Map<String, Object> record = UserCenterStub.accounts().get(center.account.getUid());
        Object identity = record.put("id_card_hash", "another");
        tap(((MainlandCancellationAgainFrag) page(activity)).confirmButton);
        until(() -> "身份信息与账号实名信息不一致|".equals(lastToast()));
        assertTrue(savedAccounts().stream().anyMatch(saved -> saved.getUid().equals(center.account.getUid())));
        record.put("id_card_hash", identity);
        tap(((MainlandCancellationAgainFrag) page(activity)).confirmButton);
        closeTips();
        assertTrue(activity.isFinishing());
        assertTrue(UserCenterStub.accounts().get(center.account.getUid()).containsKey("cancel_end"));
    }

    /** Overseas cancellation: both pages' 10 s countdowns, their agreements (unticked, a tip to tick it), then the confirmation. */
    @Test
    public void overseasCancellation() {
        AngryActivity game = startGame();
        logIn();
        UserCenterFrag center = mainView(game);
        UserCenterActivity activity = (UserCenterActivity) center.getActivity();
        tapRow(center, 3);
        OverseasCancellationFrag agreement = (OverseasCancellationFrag) page(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        tap(agreement.confirmButton);
        assertEquals("请先阅读并勾选《账号注销协议》|", lastToast());
        tap(agreement.bottomContainer);
        tap(agreement.confirmButton);
        tap(((OverseasCancellationVerifyFrag) page(activity)).nextButton);
        OverseasCancellationAgainFrag again = (OverseasCancellationAgainFrag) page(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        tap(again.bottomContainer);
        tap(again.confirmButton);
        closeTips();
        assertTrue(activity.isFinishing());
        assertTrue(UserCenterStub.accounts().get(center.account.getUid()).containsKey("cancel_end"));
    }

    /** Closes the cancellation tips dialog; its button takes taps 500 ms after the last one. */
    static void closeTips() {
        CancellationTipsDialog tips = top(CancellationTipsDialog.class);
        sleep(200);
        tap(tips.verifyView);
    }

    /** A mainland phone account changes its password with a captcha; the saved account gets the new tokens. */
    @Test
    public void changePasswordOnTheMainland() {
        mainland();
        AngryActivity game = startGame();
        logInByPhone();
        UserCenterFrag center = mainView(game);
        UserCenterActivity activity = (UserCenterActivity) center.getActivity();
        tapRow(center, 2);
        UpdatePasswordFrag change = (UpdatePasswordFrag) page(activity);
        change.codeView.editText.setText(captchaFor(change.codeView.getRightTv()));
        change.newPasswordView.editText.setText("newsecret1");
        tap(change.submitButton);
        until(() -> page(activity) instanceof UserCenterFrag);
        Map<String, Object> record = UserCenterStub.accounts().get(change.account.getUid());
        assertTrue("newsecret1 hashed", EncryptUtils.encryptMD5ToString("newsecret1").equalsIgnoreCase((String) record.get("password")));
        assertEquals(record.get("longe_token"), DianchuSdkManager.getInstance().getCurrentAccount().getLonge_token());
    }

    /** Abroad, a type-1 account (the ones offered the row) changes its password by the old one, then logs in with the new one. */
    @Test
    public void changePasswordAbroadThenLogInWithIt() {
        AngryActivity game = startGame();
        String uid = UserCenterStub.register("player01", "secret01");
        UserCenterStub.accounts().get(uid).put("registry_type", 1);
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag center = (UserCenterFrag) page(activity);
        until(() -> center.dataLoaded);
        tapRow(center, 2);
        UpdatePasswordAbroadFrag change = (UpdatePasswordAbroadFrag) page(activity);
        change.oldPasswordView.editText.setText("secret01");
        change.newPasswordView.editText.setText("newsecret1");
        change.confirmPasswordView.editText.setText("newsecret1");
        tap(change.submitButton);
        until(() -> page(activity) instanceof UserCenterFrag);

        loginService().logout();
        tap(top(CheckAccountDialog.class).moreLoginText);
        QuickLoginDialog more = top(QuickLoginDialog.class);
        tap(more.switchLoginText);
        type(more.accountEdit, "player01");
        type(more.passwordEdit, "newsecret1");
        tap(more.agreeText);
        tap(more.loginButton);
        until(() -> DianchuLoginService.loginState == DianchuLoginService.STATE_LOGGED_IN);
        assertEquals(uid, DianchuSdkManager.getInstance().getCurrentAccount().getUid());
    }

    @Test
    public void userCenterListsItsRows() throws Exception {
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag frag = (UserCenterFrag) page(activity);
        until(() -> frag.dataLoaded);
        List<String> titles = new ArrayList<>();
        for (UsercenterRvBean item : frag.items) {
            titles.add(item.title + "-" + item.clickType);
        }
        assertEquals(Arrays.asList("Bind email-8", "Linked accounts-9", "Orders-7", "Terms of service-4", "Privacy policy-5",
                "Delete account-3", "Log out-10"), titles);
        RecyclerView rv = frag.rootView.findViewById(R.id.act_usercenter_rv);
        assertEquals(frag.items.size(), rv.getAdapter().getItemCount());
        LoginScreens.screenshot(activity.getWindow(), "usercenter.png");
    }

    /**
     * As the QQ app, answers the login request the SDK started from activity with the openid and
     * token of its player, through the activity's result.
     */
    static void answerQq(Activity activity) {
        shadowOf(activity).receiveResult(QQTest.qqRequest(activity).intent, Activity.RESULT_OK,
                new Intent().putExtra("response", QQTest.QQ_ANSWER));
    }

    /** The social binding dialog once shown (it is shown by itself, not through DialogManager). */
    static BindSocialDialog socialDialog() {
        until(() -> ShadowDialog.getLatestDialog() instanceof BindSocialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BindSocialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's QQ icon; its position in the list. */
    static int tapQq(BindSocialDialog dialog) {
        int qq = -1;
        for (int i = 0; i < BindSocialDialog.socialBeans.size(); i++) {
            qq = "qq".equals(BindSocialDialog.socialBeans.get(i).socialName) ? i : qq;
        }
        int position = qq;
        until(() -> dialog.socialRecycler.findViewHolderForAdapterPosition(position) != null);
        tap(dialog.socialRecycler.findViewHolderForAdapterPosition(position).itemView);
        return position;
    }

    /** The linked-accounts row opens BindSocialDialog; QQ's answer binds QQ, shown bound on the next opening. */
    @Test
    public void linkedAccountsDialogBindsQq() {
        AngryActivity game = startGame();
        QQTest.installQq(game);
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag center = (UserCenterFrag) page(activity);
        until(() -> center.dataLoaded);
        tapRow(center, 9);
        BindSocialDialog dialog = socialDialog();
        int position = tapQq(dialog);
        answerQq(activity);
        until(() -> !dialog.isShowing());
        assertEquals(List.of("152"), UserCenterStub.accounts().get(center.account.getUid()).get("social_binds"));
        // The dialog's callback reloads the user info; the row opens the dialog with QQ bound.
        until(() -> center.socialTypes != null && center.socialTypes.contains("152"));
        tapRow(center, 9);
        socialDialog();
        BindSocialBean bean = BindSocialDialog.socialBeans.get(position);
        assertEquals("qq", bean.socialName);
        assertTrue(bean.isBind);
    }

    /** The game's jumpToSocialBindPage shows the dialog over the game, whose activity takes QQ's answer; the bind ends the await. */
    @Test
    public void jumpToSocialBindPageBindsQq() {
        AngryActivity game = startGame();
        QQTest.installQq(game);
        logIn();
        AtomicBoolean done = new AtomicBoolean();
        ServiceFinderProxy.findService(IChannelService.class).jumpToSocialBindPage().await(new Tasker.StubAwait<Void>() {
            @Override
            public void onSuccess(Void value) {
                done.set(true);
            }
        });
        tapQq(socialDialog());
        answerQq(game);
        until(done::get);
        String uid = DianchuSdkManager.getInstance().getCurrentAccount().getUid();
        assertEquals(List.of("152"), UserCenterStub.accounts().get(uid).get("social_binds"));
    }

    /** The social binding page (navigation type 23) binds QQ and shows its row bound. */
    @Test
    public void socialBindingPageBindsQq() {
        AngryActivity game = startGame();
        QQTest.installQq(game);
        logIn();
        UserCenterActivity.startWithNavigationType(game, 23);
        UserCenterActivity activity = started(game);
        BindSocialFrag bind = (BindSocialFrag) page(activity);
        Supplier<UsercenterRvBean> qqRow = () -> BindSocialFrag.usercenterItems.stream().filter(b -> "152".equals(b.clickType)).findFirst().get();
        // The page's own user info request has come back (flag 2) and built the rows anew.
        until(() -> bind.model.getBaseViewModel().getDataEvent().getValue() != null
                && bind.model.getBaseViewModel().getDataEvent().getValue().flag == 2);
        tapRow(bind.recyclerView, BindSocialFrag.usercenterItems, 152);
        answerQq(activity);
        until(() -> !qqRow.get().itemIsClickable);
        assertEquals(activity.getString(R.string.sdk_is_bind), qqRow.get().rightText);
        String uid = DianchuSdkManager.getInstance().getCurrentAccount().getUid();
        assertEquals(List.of("152"), UserCenterStub.accounts().get(uid).get("social_binds"));
    }

    /**
     * The orders row opens the pending orders. Only social pay services other than
     * alipay and weixin are asked for unconsumed orders, and those two are the only ones registered,
     * so the page shows its empty state.
     */
    @Test
    public void pendingOrdersListIsEmptyWithAlipayAndWechat() {
        AngryActivity game = startGame();
        UserCenterActivity activity = openUserCenter(game);
        UserCenterFrag center = (UserCenterFrag) page(activity);
        until(() -> center.dataLoaded && DianchuSdkManager.getInstance().getUnconsumedOrders() != null);
        List<String> payServices = new ArrayList<>(DianchuSdkManager.getInstance().getSocialPayServices());
        payServices.sort(null);
        assertEquals(Arrays.asList("alipay", "weixin"), payServices);
        tapRow(center, 7);
        ConsumptionOrderFrag orders = (ConsumptionOrderFrag) page(activity);
        assertTrue(orders.orders.isEmpty());
        assertEquals(View.GONE, orders.orderList.getVisibility());
        assertEquals(View.VISIBLE, orders.emptyText.getVisibility());
        assertEquals(View.VISIBLE, orders.emptyImage.getVisibility());
    }
}
