package com.dc.angry.abstraction.abs.db;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pay store (pay_order_info) in the app's own database: a consumed order is kept once per
 * order id until it is delivered and deleted, as the consume flow does with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {

    @Test
    public void keepsAnOrderOncePerOrderIdUntilDeleted() {
        PurchaseDatabase.initApplication(RuntimeEnvironment.getApplication());
        PayOrderInfoDao dao = PurchaseDatabase.getInstance().getOrderInfoDao();
        PayOrderInfo order = new PayOrderInfo("order-gem_60-1", true, 6f, "CNY");
        order.setProductId("gem_60");
        order.setPayload("payload-1");
        order.setPayType("alipay");
        order.setQuantity(2);
        order.setSubscribeStatus(1);
        order.setPriceFromLocalConfig(false);
        dao.insertOrderInfo(order);
        order.setIsUnconsumed(true);
        dao.insertOrderInfo(order);

        List<PayOrderInfo> stored = dao.getOrderInfos();
        assertEquals(1, stored.size());
        assertEquals(JSON.toJSONString(order), JSON.toJSONString(stored.get(0)));
        dao.delete(stored.get(0));
        assertTrue(dao.getOrderInfos().isEmpty());
    }
}
