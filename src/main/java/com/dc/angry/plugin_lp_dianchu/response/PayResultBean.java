/*
 * Plain holder for a payment outcome: an order id, an error code and a message alongside four
 * integer counters, each with its own getter and setter. Unlike the other response beans here it
 * extends no base class, so errCode and msg are fields of its own.
 */
package com.dc.angry.plugin_lp_dianchu.response;

public class PayResultBean {
    private int all;
    private int surplus;
    private int every;
    private int age;
    private String orderId;
    private int errCode;
    private String msg;

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public int getEvery() {
        return every;
    }

    public void setEvery(int every) {
        this.every = every;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
