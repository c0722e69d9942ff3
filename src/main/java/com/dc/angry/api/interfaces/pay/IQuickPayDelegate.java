package com.dc.angry.api.interfaces.pay;

/**
 * A delegate that pays at once through the pay center's order (create, platform pay, check),
 * with no unconsumed orders kept on the device.
 */
public interface IQuickPayDelegate extends IPayDelegate {
}
