package com.dc.angry.abstraction.abs.pay;

import android.app.Activity;

import com.dc.angry.api.interfaces.pay.IPayDelegate;
import com.dc.angry.api.interfaces.pay.IProductManager;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.helper.IPayHelper;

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

    /** Finds the pay center helper, then loads the products. */
    @Override
    public void onPrepare() {
        mPayHelper = ServiceFinderProxy.findService("helper/pay", IPayHelper.class);
        mProductManager.onPrepare();
    }

    @Override
    public void onActivityPrepared(Activity activity) {
    }

    @Override
    public void setNotifyUrl(String notifyUrl) {
        mNotifyUrl = notifyUrl;
    }
}
