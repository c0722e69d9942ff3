/*
 * Lists the orders that DianchuSdkManager reports as unconsumed and lets the user consume one at a
 * time. A tap reports a click and shows loading. It then looks up the ISocialPayService for the
 * order's provider and calls PayModel.consumptionOrder with the row position. accessSuccess uses
 * responseBean.flag as that position to drop the row, and switches to the empty state when none
 * are left. Back handling depends on sourceFlag, read from the navigation graph: 1 goes to the
 * user center, otherwise the stack is popped. Title and list spacing follow the inherited
 * sourceType orientation.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.adapter.OrderAdapter;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.model.PayModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionOrderFrag extends BaseFragment<PayModel,String> {
    /**
     * Name of the navigation-graph argument that sets sourceFlag.
     */
    public static final String CONSUMPTION_ORDER_FLAG = "consumption_order_flag";

    public RecyclerView orderList;
    public OrderAdapter orderAdapter;

    public UsercenterTitleView titleView;
    public ImageView emptyImage;
    public TextView emptyText;

    /**
     * A new list filled from the SDK's unconsumed orders and shared with the adapter, so removals
     * in accessSuccess must be followed by an adapter notification.
     */
    public List<OrderInfo> orders;
    /**
     * 0 unless the graph supplies the argument; 1 sends back navigation to the user center.
     */
    public int sourceFlag;

    @Override
    public String getPageId() {
        return "page_016";
    }

    @Override
    public void initArguments() {
        super.initArguments();
        NavController navController = NavHostFragment.findNavController(this);
        NavGraph navGraph = navController.getGraph();
        // Reads the argument's default value declared in the graph, not a value passed at
        // navigation time. The cast unboxes, so a default that is null or not an Integer throws
        // here.
        NavArgument flagArgument = navGraph.getArguments().get(CONSUMPTION_ORDER_FLAG);
        if (flagArgument != null) {
            sourceFlag = (int) flagArgument.getDefaultValue();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (sourceFlag == 1) {
            // Matches the title back button, but without the behavior reporting done there.
            Navigation.findNavController(titleView).navigate(R.id.action_consumptionOrderFrag_to_usercenterfrag);
        } else {
            Navigation.findNavController(titleView).navigateUp();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_consumtion_order;
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }
    @Override
    public PayModel getModelP() {
        return new PayModel(this);
    }

    @Override
    public void initView() {
        orders = new ArrayList<>();
        List<OrderInfo> unconsumedOrders = DianchuSdkManager.getInstance().getUnconsumedOrders();
        // A null or empty list shows the empty image and text; the adapter is still created below
        // over the empty orders list.
        if (unconsumedOrders == null || unconsumedOrders.size() == 0) {
            orderList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            orders.addAll(unconsumedOrders);
            orderList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }


        int orientation = getResources().getConfiguration().orientation;
        // The adapter starts with the current Configuration orientation; onConfigChanged later
        // replaces it with sourceType.
        orderAdapter = new OrderAdapter(context, orders, R.layout.item_consumption_order,orientation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        orderList.setLayoutManager(layoutManager);
        orderList.setAdapter(orderAdapter);
        orderAdapter.setOnOrderClickListener((position, orderInfo) -> {

            BehaviorReporter.reportClick(pageId, "behavior_6056");

            // Loading starts before the service lookup, so the branch without a service must end
            // it again.
            loading();
            ISocialPayService payService = ServiceFinderProxy.findService(ISocialPayService.class, orderInfo.getProvider());
            if (payService != null) {
                BehaviorReporter.reportRequest(pageId, "", "behavior_0100");
                // The position travels with the request; accessSuccess treats responseBean.flag as
                // this row index.
                model.consumptionOrder(payService, orderInfo, position);
            } else {
                // When no service matches the provider, the failure is only logged and no toast is
                // shown.
                finishLoading();
                Agl.e("dianchuSDK>>>: payservice is null...");
            }
        });
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // From the user center the button navigates there, ends the behavior_9999 timing
                // for this page, sets currentEvent to user_center and starts behavior_0002.
                if (sourceFlag == 1) {
                    Navigation.findNavController(v).navigate(R.id.action_consumptionOrderFrag_to_usercenterfrag);
                    BehaviorBean render_time = new BehaviorBean();
                    render_time.behavior_id = "behavior_9999";
                    render_time.page_id = ConsumptionOrderFrag.this.pageId;
                    BehaviorReporter.endBehavior(render_time);
                    BehaviorReporter.currentEvent = "user_center";
                    BehaviorBean time = new BehaviorBean();
                    time.behavior_id = "behavior_0002";
                    time.page_id = ConsumptionOrderFrag.this.pageId;
                    BehaviorReporter.startBehavior(time);


                } else {
                    Navigation.findNavController(v).navigateUp();
                }
            }
        });
    }
    @Override
    public void bindViews() {
        orderList = findViewById(R.id.frag_consumtion_order_rv);
        titleView = findViewById(R.id.frag_order_title);
        emptyImage = findViewById(R.id.frag_consumtion_order_iv);
        // Sizes and margins go through ViewCalculateUtil in its own units, not raw pixels set
        // here.
        ViewCalculateUtil.setViewGroupLayoutParam(emptyImage, 152, 164);
        emptyText = findViewById(R.id.frag_consumtion_order_tv);
        ViewCalculateUtil.setTextSize(emptyText, 26);
        ViewCalculateUtil.setViewLayoutParam(emptyText, 31, 0, 0, 0);
        onConfigChanged();
    }

    @Override
    public void accessError(ResponseErrBean errBean) {
        // On failure loading ends and a toast is shown; the list is left unchanged.
        finishLoading();
        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_consumption_order_failed);
    }

    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {
        super.accessSuccess(responseBean);
        // Sets the static refresh flag on UserCenterFrag.
        UserCenterFrag.needRefresh = true;

        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_consumption_order_success);
        // Removes the consumed row at position flag from both the data list and the adapter.
        // Example: orders A, B, C with flag 1 leaves A, C.
        orders.remove(responseBean.flag);
        orderAdapter.notifyItemRemoved(responseBean.flag);
        // Removing the last order switches to the empty image and text.
        if (orders.size() == 0) {
            orderList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            orderList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }


    }

    @Override
    public void onConfigChanged() {
        // sourceType is inherited. In landscape the second size call leaves the title at
        // WRAP_CONTENT height, and the title's status bar is hidden.
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            ViewCalculateUtil.setViewLayoutParam(orderList, 5, 0, 25, 24);
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleView.setStatusBarVisible(false);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT){
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The portrait height is set 10 ms later on the title's queue. On notch screens it is
            // 80 plus the system bar height, e.g. 80 + 48 = 128; otherwise 80.
            titleView.postDelayed(() -> {
                int systemBarHeight = UIUtils.getUIUtils().getSystemBarHeight(context);
                boolean visible = NotchUtils.hasNotchScreen(getActivity());
                titleView.setStatusBarVisible(visible);
                if (visible) {
                    ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80 + systemBarHeight);
                } else {
                    ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
                }
            }, 10);
            ViewCalculateUtil.setViewLayoutParam(orderList, 15, 0, 30, 34);
        }
        // The adapter is null until initView creates it, so a call before then skips the refresh;
        // afterwards the adapter takes sourceType and redraws every row.
        if (orderAdapter != null) {
            orderAdapter.setOrientation(sourceType);
            orderAdapter.notifyDataSetChanged();
        }
    }

}
