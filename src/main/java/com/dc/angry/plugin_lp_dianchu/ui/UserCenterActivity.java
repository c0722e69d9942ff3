/*
 * Hosts the user-center pages in a Navigation host fragment and picks the first page from an int
 * passed in the launch intent. start and startWithNavigationType launch it with their own
 * transitions. beforeSetContent counts open instances in the static launchCount, reads the
 * navigation type and sets the orientation from the SDK's setting. initView then builds the graph,
 * with the start page chosen from that type. finish lowers the count and plays the exit animation.
 * onActivityResult passes each result to the callbacks registered through addCallback.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.dc.angry.api.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseActivity;
import com.dc.angry.plugin_lp_dianchu.comm.ActivityResultCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity {
    public static final int userCenterRequestCode = 10020;

    /**
     * Shared by all instances and decremented in finish. A value above zero means an earlier launch
     * has not finished yet.
     */
    public static int launchCount = 0;

    /**
     * Filled by addCallback and emptied by removeCallback or onDestroy. Each callback gets every
     * onActivityResult call, in the order it was added.
     */
    public final List<ActivityResultCallback> callbacks = new ArrayList<>();
    /**
     * Read by finish through getExitAnim, so setExitAnim must be called before finish for a change
     * to take effect.
     */
    public int exitAnim = R.anim.anim_window_out_right;

    /**
     * 启动参数 key：导航跳转类型
     */
    public static final String EXTRA_JUMP_NAVIGATION_TYPE = "jump_navigation_type";
    /**
     * Read from EXTRA_JUMP_NAVIGATION_TYPE in beforeSetContent, and 0 when the extra is missing.
     * Both 0 and any value outside 22 to 26 open the default page.
     */
    public int navigationType;

    /**
     * Set only when this instance started while launchCount was above zero. It tells onDestroy to
     * reset UIUtils again.
     */
    public boolean needsUiReset = false;

    public void setExitAnim(int resAnim) {
        this.exitAnim = resAnim;
    }

    @Override
    public int getLayoutId() {
        return com.dc.angry.plugin_lp_dianchu.R.layout.activity_usercenter;
    }

    @Override
    public Model createModel() {
        return null;
    }

    @Override
    public void beforeSetContent() {
        // For example, the first launch sees 0 and skips the reset, while a second launch opened
        // before the first finishes sees 1, so it resets UIUtils for itself before its layout is
        // set.
        if (launchCount > 0) {
            UIUtils.getUIUtils().resetUiUtils(this);
            needsUiReset = true;
        }

        // Incremented after the check, so an instance never counts itself as an earlier launch.
        launchCount += 1;
        navigationType = getIntent().getIntExtra(EXTRA_JUMP_NAVIGATION_TYPE, 0);

        // The orientation follows the SDK's stored setting rather than the device. Landscape still
        // lets the sensor pick either landscape side, and any other setting fixes portrait.
        if (DianchuSdkManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Decremented after finishing so a launch counts as the first only when no other instance is open.
        launchCount = Math.max(0, launchCount - 1);
        // Runs after super.finish and uses whatever getExitAnim returns as the exit animation.
        overridePendingTransition(com.dc.angry.plugin_lp_dianchu.R.anim.anim_window_in_left, getExitAnim());
    }

    public int getExitAnim() {

        return exitAnim;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // Builds the graph here, which relies on navigationType having been read in
        // beforeSetContent.
        setupNavGraph();
    }

    /**
     * 设置导航跳转路线
     */
    public final void setupNavGraph() {
        //使用fragment ,需要从布局文件中获取后在获取 NavController
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(com.dc.angry.plugin_lp_dianchu.R.id.fragment_navigation_center);

        //获取 NavController
        NavController navController = navHostFragment.getNavController();

        //设置导航跳转图
        final NavInflater inflater = navController.getNavInflater();//先从 NavController 获取 NavInflater
        NavGraph graph = inflater.inflate(com.dc.angry.plugin_lp_dianchu.R.navigation.usercenter_navigation);//然后从 NavInflater 解析对应 graph 文件，得到 NavGraph 对象
        // The start page is chosen before setGraph, because setGraph opens the graph's start
        // destination.
        setNavGraphDestination(graph);
        navController.setGraph(graph);//最后设置进去

    }

    /**
     * 设置导航 目的地
     *
     * @param graph
     */
    private void setNavGraphDestination(NavGraph graph) {

        // Types 22 and 23 also add a graph argument with a default value of 1 for their start
        // page.
        if (navigationType == 22) {
            // 消费订单
            graph.setStartDestination(com.dc.angry.plugin_lp_dianchu.R.id.consumptionOrderFrag);
            graph.addArgument("consumption_order_flag", new NavArgument.Builder()
                    .setDefaultValue(1).build());

        } else if (navigationType == 23) {
            // 绑定 第三方
            graph.setStartDestination(com.dc.angry.plugin_lp_dianchu.R.id.bindSocialFrag);
            graph.addArgument("bind_social_flag", new NavArgument.Builder()
                    .setDefaultValue(1).build());

        } else if (navigationType == 24) {
            // 跳转 语言界面
            graph.setStartDestination(com.dc.angry.plugin_lp_dianchu.R.id.checkLanguageFrag);

        } else if (navigationType == 25) {
            // 登录 设置 界面
            graph.setStartDestination(com.dc.angry.plugin_lp_dianchu.R.id.loginSettingFrag);

        } else if (navigationType == 26) {
            // 手机号 绑定 界面
            graph.setStartDestination(com.dc.angry.plugin_lp_dianchu.R.id.bindPhoneFrag);

        } else {
            //默认
            graph.setStartDestination(com.dc.angry.plugin_lp_dianchu.R.id.usercenterfrag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login-success result makes the SDK manager cancel its main-handler callbacks before
        // the registered callbacks are called.
        if (resultCode == DianchuLoginService.LOGIN_SUCCESS_CODE) {
            DianchuSdkManager.getInstance().cancelMainHandlerCallbacks();
        }
        if (callbacks != null) {
            // Every result reaches each callback whatever its request code. The list is iterated
            // directly, so callbacks must not add or remove entries while they are being called.
            for (ActivityResultCallback callback : callbacks) {
                callback.onActivityForResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needsUiReset) {
            // Only instances started while another was open reach this. They reset UIUtils with
            // the SDK manager's activity instead of this one.
            UIUtils.getUIUtils().resetUiUtils(DianchuSdkManager.getInstance().getActivity());
        }

        callbacks.clear();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this,
                com.dc.angry.plugin_lp_dianchu.R.id.fragment_navigation_center);
        // Pops the host's back stack, and returns false when there is no page to go up to.
        return navController.navigateUp();
    }

    /**
     * 启动界面
     *
     * @param activity  activity
     */
    public static void start(Activity activity) {
        // Adds no navigation type extra, so this always opens the default page. Its enter
        // animation also differs from the one startWithNavigationType uses.
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
        activity.overridePendingTransition(R.anim.anim_window_in_right,
                com.dc.angry.plugin_lp_dianchu.R.anim.anim_window_out_left);
    }

    /**
     * 移除回调
     *
     * @param callback callback
     */
    public void removeCallback(ActivityResultCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * 启动界面，根据不同的导航跳转路线启动
     *
     * @param activity       activity
     * @param navigationType 导航跳转 路由
     */
    public static void startWithNavigationType(Activity activity, int navigationType) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        // Read back in beforeSetContent: values 22 to 26 pick a page, and any other value falls
        // back to the default.
        intent.putExtra(EXTRA_JUMP_NAVIGATION_TYPE, navigationType);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.dc.angry.plugin_lp_dianchu.R.anim.anim_window_enter,
                com.dc.angry.plugin_lp_dianchu.R.anim.anim_window_out_left);
    }

    /**
     * 添加回调
     *
     * @param callback 回调
     */
    public void addCallback(ActivityResultCallback callback) {
        callbacks.add(callback);
    }


}
