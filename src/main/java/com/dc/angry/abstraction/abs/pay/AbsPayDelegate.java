package com.dc.angry.abstraction.abs.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.dc.angry.api.interfaces.pay.IPayDelegate;
import com.dc.angry.api.interfaces.pay.IProductManager;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import kotlin.Unit;

/**
 * Base of the pay delegates: holds the product manager, the pay center helper and the notify url.
 * Java, so that subclasses and callers reach IPayDelegate's properties through their getters.
 *
 * @param <T> the platform's purchase type (used by the consume delegates)
 */
public abstract class AbsPayDelegate<T> implements IPayDelegate {

    protected final IProductManager mProductManager;
    protected IPayHelper mPayHelper;
    protected String mNotifyUrl;
    protected IAndroidService mAndroidService;
    protected IGatewayInnerService mGatewayInnerService;
    protected IUserService mUserService;
    /** The pay center's check path a store delegate sends with its receipts; none by default. */
    protected String checkOrderHttpPath;

    public AbsPayDelegate(IProductManager productManager) {
        mProductManager = productManager;
    }

    @Override
    public IProductManager getProductManager() {
        return mProductManager;
    }

    public IPayHelper getMPayHelper() {
        return mPayHelper;
    }

    /** Finds the pay center helper and the services, then loads the products. */
    @Override
    public void onPrepare() {
        mPayHelper = ServiceFinderProxy.findService("helper/pay", IPayHelper.class);
        mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
        mUserService = ServiceFinderProxy.findService(IUserService.class);
        mProductManager.onPrepare();
    }

    @Override
    public void onActivityPrepared(Activity activity) {
    }

    @Override
    public void setNotifyUrl(String notifyUrl) {
        mNotifyUrl = notifyUrl;
    }

    /** Fails with PAY_NOT_LOGIN before a game login and PAY_PARAM_ERROR without a product or role. */
    protected ITask<Unit> checkBeforePay(IPayService.ClientProduct product, IPayService.Role role) {
        if (!mUserService.isGameUserLogin()) {
            return Tasker.<Unit>error(IPayService.PayExFactory.PAY_NOT_LOGIN.create()).toTask();
        }
        if (product == null || TextUtils.isEmpty(product.productId) || role == null) {
            return Tasker.<Unit>error(IPayService.PayExFactory.PAY_PARAM_ERROR.create(809003)).toTask();
        }
        return Tasker.just(Unit.INSTANCE).toTask();
    }
}
