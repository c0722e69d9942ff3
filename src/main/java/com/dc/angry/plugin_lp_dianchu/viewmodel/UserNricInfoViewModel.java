/*
 * Specializes BaseViewModel for UserNriclinfoBean data, adding no fields or methods of its own.
 */
package com.dc.angry.plugin_lp_dianchu.viewmodel;

import com.dc.angry.plugin_lp_dianchu.mvvm.BaseViewModel;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;

public class UserNricInfoViewModel extends BaseViewModel<UserNriclinfoBean> {



}
