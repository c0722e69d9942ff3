package com.dc.angry.plugin_lp_dianchu;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.ex.DcEx;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ExitPayDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.PayDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.stub.BackendServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J26/J44: the game's pay through IPayService "dianchu" after a device login; Alipay, the only
 * registered channel, pays at once (sandbox from the config) against the stand-in's pay center.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuPayTest {

    private static final String PC = "paycenter/order/";

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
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
        IPayService.ClientProduct product = new IPayService.ClientProduct();
        product.productId = "gem_60";
        product.productName = "60 gems";
        IPayService.Role role = new IPayService.Role();
        role.roleId = "role-1";
        return await(ServiceFinderProxy.findService(IPayService.class, "dianchu")
                .pay(product, role, "payload-1", new HashMap<>()));
    }

    private static Object pay() {
        AtomicReference<Object> out = startPay();
        until(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void alipayAnswersCancelByDefault() {
        deviceLogin();
        Object result = pay();
        assertTrue(String.valueOf(result), result instanceof DcEx);
        assertEquals(906011, ((DcEx) result).getCode());
        assertEquals(1, BackendServer.requests(PC + "CreateOrder"));
        assertEquals(0, BackendServer.requests(PC + "CheckOrder"));
        assertEquals("app_id=stub&biz_content=com.stub.gem60", PayTask.lastOrderInfo());
        assertTrue(EnvUtils.isSandBox());
    }

    @Test
    public void alipayPaidIsCheckedByThePayCenter() {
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
    public void leavingThePayDialogAsksFirstThenCancels() throws Exception {
        deviceLogin();
        CountDownLatch hold = new CountDownLatch(1);
        BackendServer.route(PC + "CreateOrder", (body, headers) -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Afterwards it answers as the stand-in's own route does.
            return new JSONObject().fluentPut("code", 0).fluentPut("info", "").fluentPut("data", new JSONObject()
                    .fluentPut("order_id", "order-" + body.getString("product_id") + "-" + BackendServer.requests(PC + "CreateOrder"))
                    .fluentPut("extra", new JSONObject().fluentPut("order_info", "app_id=stub&biz_content=" + body.getString("pay_id")).toJSONString()));
        });
        try {
            AtomicReference<Object> out = startPay();
            PayDialog dialog = top(PayDialog.class);
            dialog.onBackPressed();
            ExitPayDialog exit = (ExitPayDialog) ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            tap(exit.exitButton);
            until(() -> out.get() != null);
            assertEquals(906011, ((DcEx) out.get()).getCode());
        } finally {
            hold.countDown();
        }
    }
}
