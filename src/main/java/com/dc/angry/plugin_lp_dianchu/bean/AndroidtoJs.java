package com.dc.angry.plugin_lp_dianchu.bean;

import androidx.fragment.app.Fragment;

/**
 * The "dianchu" JavaScript bridge of the cancellation pages' WebViews, bound to the page that
 * shows the document. The documents call no method on it.
 */
public class AndroidtoJs {
    public final Fragment fragment;

    public AndroidtoJs(Fragment fragment) {
        this.fragment = fragment;
    }
}
