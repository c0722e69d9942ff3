/*
 * Callback for a chosen game account bean or a chosen list position.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;

public interface AccountSelectListener {
    void onAccountSelected(GameAccountBean accountBean);

    void onPositionSelected(int position);
}
