/*
 * Tests the game's pay through IPayService "dianchu" after a device login made by tapping the "-2"
 * icon. startPay returns a holder that stays empty until the pay ends, and payBy picks a channel
 * row in PayDialog and taps pay. CreateOrder and CheckOrder counts on BackendServer show how far
 * each pay got. Alipay's answer comes from PayTask.setResultStatus and is reset after each test,
 * WeChat's from WechatTest helpers. The last test reaches the same dialog through the
 * EngineExample bridge alone.
 */
package com.dc.angry.plugin_lp_dianchu;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.cross.EngineExample;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ExitPayDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.PayDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_wechat.WechatTest;
import com.dc.angry.stub.BackendServer;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game's pay through IPayService "dianchu" after a device login; the pay
 * dialog lists Alipay and WeChat, the chosen one pays (Alipay's sandbox from the config) against the
 * stand-in's pay center. WeChat's part is played as in WechatTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuPayTest {

    /**
     * Prefix of the pay-center paths whose request counts the tests check.
     */
    private static final String PC = "paycenter/order/";

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        // Alipay's answer goes back to 6001 before the next process, since
        // alipayAnswersCancelByDefault expects it and alipayPaidIsCheckedByThePayCenter changes it
        // to 9000.
        PayTask.setResultStatus("6001");
        settle();
        newProcess();
    }

    private static void deviceLogin() {
        startGame();
        AtomicReference<Object> login = login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        tap(dialog.agreeText);
        tapLoginIcon(dialog, "-2");
        userInfo(login);
    }

    private static AtomicReference<Object> startPay() {
        // gem_60 here reappears in the expected order ids, e.g. order-gem_60-1 for the first
        // order.
        IPayService.ClientProduct product = new IPayService.ClientProduct();
        product.productId = "gem_60";
        product.productName = "60 gems";
        IPayService.Role role = new IPayService.Role();
        role.roleId = "role-1";
        // await registers its callbacks at once and returns the holder, which stays null until the
        // pay ends with a PayOrderInfo or an error.
        return await(ServiceFinderProxy.findService(IPayService.class, "dianchu")
                .pay(product, role, "payload-1", new HashMap<>()));
    }

    /** Picks that channel in the pay dialog and pays; returns the dialog's error before the pay. */
    private static Throwable payBy(PayDialog dialog, String payType) {
        Throwable before = dialog.payError;
        // Position of the channel in the dialog's list; a channel that is not listed gives -1, and
        // no view holder ever appears for it.
        int position = dialog.payItems.stream().map(i -> i.getPayType()).toList().indexOf(payType);
        // Rows are bound only after layout, so the row's view holder is waited for before its
        // select view is tapped.
        until(() -> dialog.payRecyclerView.findViewHolderForAdapterPosition(position) != null);
        tap(dialog.payRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_pay_select));
        tap(dialog.payButton);
        // Returning the earlier error lets callers wait for payError to change, which marks the
        // outcome of this attempt.
        return before;
    }

    /** Alipay's pay; a cancel leaves the dialog open until the player leaves it. */
    private static Object pay() {
        AtomicReference<Object> out = startPay();
        PayDialog dialog = top(PayDialog.class);
        Throwable before = payBy(dialog, "alipay");
        until(() -> dialog.payError != before);
        // A non-null payError means Alipay did not pay: back is pressed, and the ExitPayDialog
        // that opens is left by its exit button, which ends the pay call with an error.
        if (dialog.payError != null) {
            dialog.onBackPressed();
            tap(((ExitPayDialog) ShadowDialog.getLatestDialog()).exitButton);
        }
        until(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void alipayAnswersCancelByDefault() {
        deviceLogin();
        Object result = pay();
        assertTrue(String.valueOf(result), result instanceof DcEx);
        // The cancel surfaces as a DcEx with code 906011; one order was created but never checked.
        assertEquals(906011, ((DcEx) result).getCode());
        assertEquals(1, BackendServer.requests(PC + "CreateOrder"));
        assertEquals(0, BackendServer.requests(PC + "CheckOrder"));
        // The order info handed to Alipay's PayTask, and the sandbox environment set from the
        // config.
        assertEquals("app_id=stub&biz_content=com.stub.gem60", PayTask.lastOrderInfo());
        assertTrue(EnvUtils.isSandBox());
    }

    @Test
    public void alipayPaidIsCheckedByThePayCenter() {
        // Set before the login so Alipay answers with success for this test only; nextProcess
        // restores the default.
        PayTask.setResultStatus("9000");
        deviceLogin();
        Object result = pay();
        assertTrue(String.valueOf(result), result instanceof PayOrderInfo);
        PayOrderInfo order = (PayOrderInfo) result;
        assertEquals("order-gem_60-1", order.getOrderId());
        assertEquals("gem_60", order.getProductId());
        assertEquals("CNY", order.getPayCurrency());
        assertTrue(order.getIsSandBoxPay());
        assertEquals(1, BackendServer.requests(PC + "CheckOrder"));
    }

    @Test
    public void wechatPaysThroughTheEntryActivityAfterACancel() throws Exception {
        deviceLogin();
        WechatTest.installWechat(RuntimeEnvironment.getApplication());
        AtomicReference<Object> out = startPay();
        PayDialog dialog = top(PayDialog.class);
        assertEquals(2, dialog.payItems.size());
        Throwable before = payBy(dialog, "weixin");
        PayReq req = WechatTest.payRequest();
        assertEquals("prepay-stub", req.prepayId);
        assertEquals("mch-stub", req.partnerId);
        // WeChat answers false here: payError changes to a DcEx 906011 while the dialog stays
        // open, and no order is checked.
        WechatTest.answerPay(req, false);
        until(() -> dialog.payError != before);
        assertEquals(906011, ((DcEx) dialog.payError).getCode());
        assertEquals(0, BackendServer.requests(PC + "CheckOrder"));

        // The same dialog pays again; this second attempt makes the second order, so its id ends
        // in -2, and only this order is checked.
        payBy(dialog, "weixin");
        WechatTest.answerPay(WechatTest.payRequest(), true);
        until(() -> out.get() != null);
        assertTrue(String.valueOf(out.get()), out.get() instanceof PayOrderInfo);
        assertEquals("order-gem_60-2", ((PayOrderInfo) out.get()).getOrderId());
        assertEquals(1, BackendServer.requests(PC + "CheckOrder"));
    }

    /** The game's pay through the engine bridge alone: PayService "dianchu" opens the pay dialog. */
    @Test
    public void leavingThePayDialogAsksFirstThenCancels() throws Throwable {
        deviceLogin();
        EngineExample engine = new EngineExample();
        // The pay service is found by name from the engine's root, and handle reads the object
        // handle out of each answer for the next call.
        long pay = EngineExample.handle(engine.call(engine.root(INativePreset.class), "getService", "\"PayService\"", "\"dianchu\""));
        long task = EngineExample.handle(engine.call(pay, "pay", "{\"productId\":\"gem_60\",\"productName\":\"60 gems\"}",
                "{\"roleId\":\"role-1\"}", "\"payload-1\"", "{}"));
        // Awaiting the task registers the engine callback; its answer is expected as the second
        // entry in engine.calls.
        engine.call(task, "await", engine.callback());
        PayDialog dialog = top(PayDialog.class);
        // Back on the pay dialog opens ExitPayDialog instead of closing at once.
        dialog.onBackPressed();
        ExitPayDialog exit = (ExitPayDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        tap(exit.exitButton);
        until(() -> engine.calls.size() >= 2);
        assertTrue(engine.calls.get(1), engine.calls.get(1).startsWith("1.onError[") && engine.calls.get(1).contains("906011"));
        // No order was created, because no channel was chosen before leaving.
        assertEquals(0, BackendServer.requests(PC + "CreateOrder"));
    }
}
