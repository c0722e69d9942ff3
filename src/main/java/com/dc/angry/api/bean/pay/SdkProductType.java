package com.dc.angry.api.bean.pay;

/**
 * The kind of a product; the pay center's product_type is its ordinal.
 */
public enum SdkProductType {
    CONSUME
}
