/*
 * Sends password-change and captcha requests to the user center and turns each reply into a
 * view-model event. Each method clears the shared params map, fills it, and hands it with a path
 * to DianchuSdkManager. The ResultSubscriber callback then posts either a ResponseBean on the data
 * event or a ResponseErrBean on the error event of the UpdatePasswordViewModel the base class
 * fetched. Passwords are only sent as MD5 hex strings from EncryptUtils, never as given.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import androidx.fragment.app.Fragment;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.UpdataPasswordBean;
import com.dc.angry.plugin_lp_dianchu.viewmodel.UpdatePasswordViewModel;
import com.dc.angry.utils.common.EncryptUtils;

public class UpdataPasswordModel extends Model<UpdataPasswordBean> {
    public UpdataPasswordModel(Fragment fragment) {
        super(fragment);
    }

    /**
     * Changes the password using the account and old password; the outcome arrives later through
     * the view model's events, not through a return value.
     */
    public void updatePasswordByOldPassword(String account,String oldPassword,String password){
        // params is one map per model, so clearing it keeps keys from getCaptcha or
        // updataPassword, such as longe_token or captcha, out of this request.
        params.clear();
        params.put("account",account);
        params.put("old_password",EncryptUtils.encryptMD5ToString(oldPassword));
        params.put("new_password",EncryptUtils.encryptMD5ToString(password));
        DianchuSdkManager.getInstance().requestUserCenter(params,"usercenter/client/ChangePassword")
                .await(new ResultSubscriber<ResultBean>(this) {
                    @Override
                    public void onResult(ResultBean mResponseBean) {
                        ResponseBean bean = new ResponseBean();
                        UpdataPasswordBean data = fromJson(mResponseBean.getBody(), UpdataPasswordBean.class);
                        bean.body = data;
                        // A body that fails to parse or lacks its data part is reported as error
                        // 889 with the server's info text and a generic empty-data tip, and no
                        // data event follows.
                        if (data == null || data.getData() == null){
                            ResponseErrBean errorBean = new ResponseErrBean(
                                    889,
                                    mResponseBean.getInfo(),
                                    R.string.sdk_getdata_empty);
                            errorBean.requestPath = mResponseBean.httpPath;
                            getBaseViewModel().getErrorEvent().postValue(errorBean);
                            return;
                        }

                        bean.requestPath = mResponseBean.httpPath;
                        // On success the whole parsed bean goes out in body, tagged with the
                        // request path.
                        getBaseViewModel().getDataEvent().postValue(bean);
                    }
                });
    }

    /**
     * Asks the server to issue a captcha for the given token; the reply body is not parsed, so any
     * result reaching onResult counts as success and is signalled only by the flag, with a null
     * body.
     */
    public void getCaptcha(String longe_token){
        params.clear();
        params.put("longe_token",longe_token);
        params.put("captcha_type",5);
        DianchuSdkManager.getInstance().requestUserCenter(params,"usercenter/client/GenerateTokenCaptcha")
        .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean mResponseBean) {
                ResponseBean bean = new ResponseBean();
                bean.flag = 101;//验证码成功
                getBaseViewModel().getDataEvent().postValue(bean);
            }
        });

    }
    /**
     * Sets a new password using a captcha instead of the old password, on the dcsdk path rather
     * than the client one; the reply is checked exactly as in updatePasswordByOldPassword.
     */
    public void updataPassword(String longe_token,String code,String newPassword) {
        params.clear();
        params.put("longe_token",longe_token);
        params.put("captcha",code);
        params.put("password", EncryptUtils.encryptMD5ToString(newPassword));
        DianchuSdkManager.getInstance().requestUserCenter(params,"usercenter/dcsdk/ChangePassword")
        .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean mResponseBean) {
                ResponseBean bean = new ResponseBean();

                UpdataPasswordBean data = fromJson(mResponseBean.getBody(), UpdataPasswordBean.class);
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

                bean.requestPath = mResponseBean.httpPath;
                getBaseViewModel().getDataEvent().postValue(bean);
            }
        });
    }
    /**
     * The Model base constructor calls this before this class's constructor body runs, so it
     * returns a constant and reads no fields.
     */
    @Override
    public Class<UpdatePasswordViewModel> getVMClass() {
        return UpdatePasswordViewModel.class;
    }
}
