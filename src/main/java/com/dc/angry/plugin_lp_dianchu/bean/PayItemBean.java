package com.dc.angry.plugin_lp_dianchu.bean;

/**
 * A pay channel of the pay dialog: its icon, label, whether it is selected, and the name of its
 * social pay service.
 */
public class PayItemBean {
    private final int iconRes;
    private final String payName;
    private boolean select;
    private final String payType;

    public PayItemBean(int iconRes, String payName, boolean select, String payType) {
        this.iconRes = iconRes;
        this.payName = payName;
        this.select = select;
        this.payType = payType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getPayName() {
        return payName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getPayType() {
        return payType;
    }
}
