/*
 * Implements the public pay service by routing calls to DianchuSdkManager and to the social pay
 * services whose names the manager lists. Purchases and subscription queries go straight to the
 * manager. Consuming, pricing and store region pick a social pay service by name: either the first
 * listed one or the provider recorded on a pending order. Order checks and consumption run on a
 * worker thread from UIHandler and return tasks, and listener registration fans out to every
 * listed service that can be found.
 */
package com.dc.angry.plugin_lp_dianchu.pay;

import android.text.TextUtils;

import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.utils.common.UIHandler;

import java.util.List;
import java.util.Map;

@ServiceProvider(value = IPayService.class, extra = "dianchu")
public class DianchuPayService implements IPayService {

    /**
     * Searches the manager's available orders in order and returns the first with this product id,
     * or null if none matches. productId must be non-null, since equals is called on it.
     */
    private OrderInfo checkUnConsumedOrderByProductId(String productId){
        OrderInfo result = null;
        for (OrderInfo orderInfo : DianchuSdkManager.getInstance().getAvailableOrders()){
            if(productId.equals(orderInfo.getProduct_id())){
                result = orderInfo;
                break;
            }
        }
        return result;
    }

    @Override
    public ITask<Boolean> checkUnconsumedOrder(String productId) {
        // Runs the lookup off the calling thread and completes with true only when a matching
        // pending order exists.
        return Tasker.empty().runOnSubThread(UIHandler.INSTANCE.sub()).taskMap(s -> {
            OrderInfo orderInfo = checkUnConsumedOrderByProductId(productId);
            return Tasker.success(orderInfo != null);
        }).toTask();
    }

    @Override
    public ITask<PayOrderInfo> consumeDiscountOrder(DiscountInfo param, Role role, String roleId) {
        // The discount's own provider name picks the service; if no such service exists, the
        // method returns null rather than a task.
        ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, param.getProvider());
        if (service != null) {
            return service.consumeDiscountOrder(param, role, roleId);
        }
        return null;
    }

    @Override
    public ITask<PayOrderInfo> consumeOrder(String productId) {
        return Tasker.empty().runOnSubThread(UIHandler.INSTANCE.sub()).taskMap(s -> {
            List<String> socialPayServices = DianchuSdkManager.getInstance().getSocialPayServices();
            // With exactly one social pay service, the order is taken from it directly by product
            // id. If that service is missing, or there are zero or several services, the code
            // falls through to match a pending order and use that order's provider.
            if (socialPayServices.size() == 1) {
                ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, socialPayServices.get(0));
                if (service != null) {
                    return service.consumeOrder(productId);
                }
            }
            OrderInfo orderInfo = checkUnConsumedOrderByProductId(productId);
            if (orderInfo != null) {
                ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, orderInfo.getProvider());
                if (service != null) {
                    return service.consumeOrder(orderInfo.getProduct_id());
                }
            }
            // When no service could be reached, the task completes successfully with a
            // PayOrderInfo built from "-1" and false, not with an error.
            return Tasker.success(new PayOrderInfo("-1", false));
        }).toTask();
    }

    @Override
    public List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds) {
        List<String> socialPayServices = DianchuSdkManager.getInstance().getSocialPayServices();
        // Only the first listed service is asked for prices; with no list, an empty list or no
        // such service, the result is null.
        if (socialPayServices != null && socialPayServices.size() > 0) {
            ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, socialPayServices.get(0));
            if (service != null) {
                return service.getProductLocalizePrice(productIds);
            }
        }
        return null;
    }

    @Override
    public ITask<String> getStoreRegion() {
        List<String> socialPayServices = DianchuSdkManager.getInstance().getSocialPayServices();
        // Follows the same first-service rule as prices; with an empty list or no service found,
        // it returns null instead of a task.
        if (!socialPayServices.isEmpty() ) {
            ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, socialPayServices.get(0));
            if (service != null) {
                return service.getStoreRegion();
            }
        }
        return null;
    }

    @Override
    public ITask<AngryVoid> gotoSubscribeManagerPage() {
        return DianchuSdkManager.getInstance().gotoSubscribeManagePage();
    }

    @Override
    public ITask<PayOrderInfo> pay(ClientProduct clientProduct, Role role, String orderInfo, Map<String, Object> extraProperties) {
        // pay and payAfterCheckUnconsumedOrder differ only in the final flag passed to startPay:
        // false here, true in the other.
        return DianchuSdkManager.getInstance().startPay(clientProduct, role, orderInfo, extraProperties, false);
    }

    @Override
    public ITask<PayOrderInfo> payAfterCheckUnconsumedOrder(ClientProduct clientProduct, Role role, String orderInfo, Map<String, Object> extraProperties) {
        return DianchuSdkManager.getInstance().startPay(clientProduct, role, orderInfo, extraProperties, true);
    }

    @Override
    public ITask<PurchaseStatus> querySubscribePurchaseStatus(String productId) {
        return DianchuSdkManager.getInstance().queryPurchaseStatus(productId);
    }

    @Override
    public void registerAutoConsumeListener(Action1<List<PayOrderInfo>> L) {
        List<String> socialPayServices = DianchuSdkManager.getInstance().getSocialPayServices();
        // The same listener object goes to each service that is found; names with no service are
        // skipped.
        for (String servicePlatform : socialPayServices) {
            ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, servicePlatform);
            if (service != null) {
                service.registerAutoConsumeListener(L);
            }
        }
    }

    @Override
    public void registerDiscountListener(Action1<List<DiscountInfo>> L) {
        List<String> socialPayServices = DianchuSdkManager.getInstance().getSocialPayServices();
        for (String servicePlatform : socialPayServices) {
            ISocialPayService service = ServiceFinderProxy.findService(ISocialPayService.class, servicePlatform);
            if (service != null) {
                service.registerDiscountListener(L);
            }
        }
    }

    @Override
    public void setNotifyUrl(String url) {
        // A null or empty URL is ignored, so the manager's setter is not called.
        if (!TextUtils.isEmpty(url)){
            DianchuSdkManager.getInstance().setNotifyUrl(url);
        }
    }
}
