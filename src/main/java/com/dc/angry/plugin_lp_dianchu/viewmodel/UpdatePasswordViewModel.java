/*
 * Specializes BaseViewModel for UpdataPasswordBean data, adding no fields or methods of its own.
 */
package com.dc.angry.plugin_lp_dianchu.viewmodel;

import com.dc.angry.plugin_lp_dianchu.mvvm.BaseViewModel;
import com.dc.angry.plugin_lp_dianchu.response.UpdataPasswordBean;

public class UpdatePasswordViewModel extends BaseViewModel<UpdataPasswordBean> {

}
