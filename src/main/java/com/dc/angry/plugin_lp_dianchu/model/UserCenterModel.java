/*
 * Fetches the signed-in user's profile from the user center, stores it on DianchuSdkManager as
 * real-name info, and posts it to UserNricInfoViewModel. A parse failure or a missing data part is
 * posted as error 889 instead.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.viewmodel.UserNricInfoViewModel;
import com.dc.angry.utils.log.Agl;

public class UserCenterModel extends Model<UserNriclinfoBean>  {

    public UserCenterModel(Fragment fragment) {
        super(fragment);
    }

    public void getUserInfo(String token, String pageId) {
        // With an empty token no request is made and no event is posted, so observers simply hear
        // nothing.
        if(TextUtils.isEmpty(token)){
            Agl.i("UserCenterModel","longe_token is  null ...");
            return;
        }
        // The shared map is not cleared here, so entries put earlier on this model stay in the
        // request.
        params.put("longe_token",token);
        String url = "usercenter/dcsdk/GetUserInfo";
        // isGame104 picks a different endpoint; the reply is parsed the same way either way.
        if(DianchuSdkManager.getInstance().isGame104()){
            url = "usercenter/dcsdk/GetWSYUserInfo";
        }

        // The behavior report carries the final URL and is sent before the request itself.
        BehaviorReporter.reportRequest(pageId, url, "behavior_0100");
        DianchuSdkManager.getInstance().requestUserCenter(params,url)
        .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean mResponseBean) {
                ResponseBean bean = new ResponseBean();
                UserNriclinfoBean data = fromJson(mResponseBean.getBody(), UserNriclinfoBean.class);
                bean.body = data;
                if (data == null || data.getData() == null){
                    ResponseErrBean errorBean = new ResponseErrBean(
                            889,
                            mResponseBean.getInfo(),
                            R.string.sdk_getdata_empty);
                    errorBean.requestPath = mResponseBean.httpPath;
                    getBaseViewModel().getErrorEvent().postValue(errorBean);
                    return;
                }

                UserNriclinfoBean.DataEntity dataBean = data.getData();
                if(dataBean != null){
                    // Real-name info is stored before the data event is posted, so an observer
                    // reacting to the event can read it from the manager.
                    DianchuSdkManager.getInstance().setRealNameInfo(dataBean);
                }
                bean.requestPath = mResponseBean.httpPath;
                getBaseViewModel().getDataEvent().postValue(bean);
            }
        });
    }

    @Override
    public Class<UserNricInfoViewModel> getVMClass() {
        return UserNricInfoViewModel.class;
    }
}
