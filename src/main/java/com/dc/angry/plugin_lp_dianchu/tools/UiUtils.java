/*
 * Converts pixel sizes to dp from the application's display density, with variants that first
 * rescale the value through UIUtils' height, real height or width mapping, and shows a centered
 * custom toast with one or two lines. Each conversion rounds to the nearest integer and returns
 * the original pixel value, truncated to int, if any step throws.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.utils.common.UIUtils;

/**
 * 工具类
 */
public class UiUtils {

    /**
     * 像素转dp
     *
     * @param pxValue 像素
     * @return dp值
     */
    public static int pxToDp(float pxValue) {
        float scale;
        try {
            scale = DianchuSdkManager.getInstance().getApplication().getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }
        // Example: 301 px at density 2.0 gives (int)(150.5 + 0.5) = 151, while 300 px gives 150.
        return (int) (pxValue / scale + 0.5F);

    }

    /**
     * 像素高转dp
     */
    public static int convertHeightToDp(float pxHeightValue) {
        float scale;
        try {
            scale = DianchuSdkManager.getInstance().getApplication().getResources().getDisplayMetrics().density;
            // If getHeight throws, the assignment never happens, so the fallback still returns the
            // caller's value.
            pxHeightValue = UIUtils.getUIUtils().getHeight((int) pxHeightValue);
        } catch (Exception e) {
            return (int) pxHeightValue;
        }
        return (int) (pxHeightValue / scale + 0.5F);
    }

    public static int convertRealHeightToDp(float pxHeightValue) {
        float scale;
        try {
            scale = DianchuSdkManager.getInstance().getApplication().getResources().getDisplayMetrics().density;
            pxHeightValue = UIUtils.getUIUtils().getRealHeight((int) pxHeightValue);
        } catch (Exception e) {
            return (int) pxHeightValue;
        }
        return (int) (pxHeightValue / scale + 0.5F);
    }


    public static int convertWidthToDp(float pxWidthValue) {
        float scale;
        try {
            scale = DianchuSdkManager.getInstance().getApplication().getResources().getDisplayMetrics().density;
            pxWidthValue = UIUtils.getUIUtils().getWidth((int) pxWidthValue);
        } catch (Exception e) {
            return (int) pxWidthValue;
        }
        return (int) (pxWidthValue / scale + 0.5F);
    }


    public static void showToast(String toast, Context context) {
        showDualToast(toast, "", context);
    }

    public static void showDualToast(String toast, String toast1, Context context) {
        try {
            Toast toastView = new Toast(context);
            toastView.setDuration(Toast.LENGTH_SHORT);
            toastView.setGravity(Gravity.CENTER, 0, 0);
            View view = View.inflate(context, R.layout.dc_toast_view, null);
            TextView text = view.findViewById(R.id.view_toast);
            TextView text1 = view.findViewById(R.id.view_toast1);
            view.findViewById(R.id.view_toast_content);
            text.setText(toast);
            text1.setText(toast1);
            // The second line is shown only when toast1 has text; otherwise it keeps the
            // visibility the layout gives it.
            if (!TextUtils.isEmpty(toast1)) {
                text1.setVisibility(View.VISIBLE);
            }
            text.setGravity(Gravity.CENTER);
            text1.setGravity(Gravity.CENTER);


            toastView.setView(view);
            toastView.show();
        } catch (Exception e) {
            // Any failure while building or showing the custom view falls back to a plain short
            // system toast with only the first text.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }


}
