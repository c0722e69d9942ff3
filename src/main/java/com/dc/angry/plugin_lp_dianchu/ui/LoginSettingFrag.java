/*
 * Lets a user view, edit and apply the SDK's login configuration as JSON. bindViews fills the text
 * box with the current LoginBean from DianchuSdkManager as pretty-printed JSON. Each of the three
 * template buttons starts from what PreferManager returns for LOGIN_KEY, parses it, changes only
 * login_template and writes the result back into the box. Save parses the box, hands the bean to
 * DianchuSdkManager, stores the raw text under LOGIN_KEY and closes the activity. Text that fails
 * to parse makes each parsing handler return without changing anything.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.LoginBean;
import com.dc.angry.plugin_lp_dianchu.model.BindEmailModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.utils.sp.PreferManager;

public class LoginSettingFrag extends BaseFragment<BindEmailModel, String> {

    /**
     * Preference key for the last saved JSON text; save writes it and the template buttons read it
     * back.
     */
    public static final String LOGIN_KEY = "login_json_key";

    public EditText jsonEditText;

    public TextView saveButton;

    public TextView domesticButton;

    public TextView abroadButton;

    public TextView quickButton;

    public TextView currentJsonButton;

    @Override
    public String getPageId() {
        return "page_022";
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_test_login_set;
    }

    @Override
    public void initView() {

    }

    /** Text that is empty or not valid JSON gives null. */
    private static LoginBean parseLoginBean(String str) {
        try {
            // Only JSONException is caught, so any other runtime failure from parsing reaches the
            // click handler.
            return JSON.parseObject(str, LoginBean.class);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void initData() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = jsonEditText.getText().toString();
                LoginBean loginBean = parseLoginBean(str);
                // On bad input nothing is applied or stored and the page stays open, with no
                // message to the user.
                if (loginBean == null) return;
                DianchuSdkManager.getInstance().setLoginBean(loginBean);
                // The typed text is stored as-is rather than re-serialized from the bean, so
                // fields that LoginBean does not map are kept in the saved value.
                PreferManager.set(LOGIN_KEY, str);

                getActivity().finish();
            }
        });

        domesticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's current text is passed only as the second argument of
                // PreferManager.get, so edits not yet saved may be replaced by the stored JSON.
                String str = PreferManager.get(LOGIN_KEY, jsonEditText.getText().toString());
                LoginBean loginBean = parseLoginBean(str);
                if (loginBean == null) return;
                // Only the template field is changed; every other field comes from the parsed
                // text. The domestic, abroad and quick buttons differ only in this value.
                loginBean.login_template = "domestic";
                // The true flag requests pretty-printed output, matching the format used in
                // bindViews.
                String result = JSON.toJSONString(loginBean, true);
                jsonEditText.setText(result);
            }
        });

        abroadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = PreferManager.get(LOGIN_KEY, jsonEditText.getText().toString());
                LoginBean loginBean = parseLoginBean(str);
                if (loginBean == null) return;
                loginBean.login_template = "abroad";
                String result = JSON.toJSONString(loginBean, true);
                jsonEditText.setText(result);
            }
        });

        quickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = PreferManager.get(LOGIN_KEY, jsonEditText.getText().toString());
                LoginBean loginBean = parseLoginBean(str);
                if (loginBean == null) return;
                loginBean.login_template = "quick";
                String result = JSON.toJSONString(loginBean, true);
                jsonEditText.setText(result);
            }
        });

        currentJsonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the bean currently held by the manager, which can differ from the text
                // stored under LOGIN_KEY.
                String result = JSON.toJSONString(DianchuSdkManager.getInstance().getLoginBean(), true);
                jsonEditText.setText(result);
            }
        });
    }

    @Override
    public void bindViews() {
        jsonEditText = findViewById(R.id.frag_setting_et1);
        saveButton = findViewById(R.id.frag_setting_bt1);
        domesticButton = findViewById(R.id.frag_setting_bt2);
        abroadButton = findViewById(R.id.frag_setting_bt3);
        quickButton = findViewById(R.id.frag_setting_bt4);
        currentJsonButton = findViewById(R.id.frag_setting_bt5);

        // Filled during binding so the box holds the active configuration before any button is
        // pressed.
        String result = JSON.toJSONString(DianchuSdkManager.getInstance().getLoginBean(), true);
        jsonEditText.setText(result);
    }

    @Override
    public BindEmailModel getModelP() {
        // No model is created, so no requests go out and accessSuccess has nothing to handle.
        return null;
    }

    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {

    }

    @Override
    public boolean isFixedSize() {
        return false;
    }
}
