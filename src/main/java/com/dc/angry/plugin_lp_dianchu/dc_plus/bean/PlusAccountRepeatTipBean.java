/*
 * Declares a bean class with no fields or methods of its own.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.bean;

public class PlusAccountRepeatTipBean {
}
