/*
 * Shares local images to TapTap through the SDK share builder and reports the outcome as a String
 * task. Valid input needs non-empty shareData and shareType; "link" fails with 812009, "image"
 * needs the TapTap app and turns each comma-separated path into a FileProvider URI, and any other
 * type is a parameter error. The activity comes from mAndroidService, which the generated provider
 * injects.
 */
package com.dc.angry.plugin_lsr_taptap_v4.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.AppUtils;
import com.taptap.sdk.share.TapTapShareBuilder;

import java.io.File;
import java.util.ArrayList;

@ServiceProvider(value = IShareService.class,extra = "taptap")
public class TaptapV4ShareService implements IShareService {
    /**
     * Set by the provider's finding; the image branch dereferences it, so share must not run
     * before injection.
     */
    IAndroidService mAndroidService;

    @Override
    public ITask<String> share(ShareInfo shareInfo) {
        // Null info or an empty data or type fails at once without touching the SDK.
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.shareData) && !TextUtils.isEmpty(shareInfo.shareType)) {
            return Tasker.<Object, String>empty()
                    .hookMap((o, await) -> {
                        // Types match ignoring case, so "IMAGE" takes the image branch.
                        if ("link".equalsIgnoreCase(shareInfo.shareType)) {
                            await.onError(ShareExFactory.SHARE_THIRD_ERROR.create(812009));
                        } else if ("image".equalsIgnoreCase(shareInfo.shareType)) {
                            if(!AppUtils.isAppInstalled("com.taptap")){ //未安装
                                await.onError(ShareExFactory.SHARE_THIRD_ERROR.create(812006));
                                return;
                            }
                            // Example: "a.png,b.png" yields two URIs; parts are not trimmed, so a
                            // space after a comma stays in the path.
                            String[] split = shareInfo.shareData.split(",");
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (String s : split) {
                                Context activity = mAndroidService.getActivity();
                                // The authority is the host package name plus ".taptapprovier";
                                // getUriForFile throws if no FileProvider in the manifest declares
                                // that authority.
                                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".taptapprovier", new File(s)));
                            }
                            int share = new TapTapShareBuilder()
                                    .addTitle(shareInfo.title) //标题
                                    .addContents(shareInfo.desc) //内容
                                    .addHashtagIds(shareInfo.topic) //话题
                                    .addGroupLabelId(shareInfo.group) //小组
                                    .addFooterImageUrls(uris) //设置页尾大图
                                    .build()
                                    .share(mAndroidService.getActivity());
                            // -1: sharing not available, 0: shared, anything else: failed
                            if (share != -1) {
                                if (share != 0) {
                                    await.onError(ShareExFactory.SHARE_THIRD_ERROR.create(812007));
                                } else {
                                    await.onSuccess("");
                                }
                            } else {
                                // -1 reuses 812006, the code for a missing app, while other
                                // non-zero results map to 812007.
                                await.onError(ShareExFactory.SHARE_THIRD_ERROR.create(812006));
                            }
                        } else {
                            await.onError(ShareExFactory.SHARE_PARAM_ERROR.create());
                        }
                    })
                    .toTask();
        } else {
            return Tasker.error(ShareExFactory.SHARE_PARAM_ERROR.create());
        }
    }

}
