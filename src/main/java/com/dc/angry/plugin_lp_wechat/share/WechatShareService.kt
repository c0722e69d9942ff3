/*
 * Shares a link or a local image to WeChat and reports the outcome as a task. share checks input
 * and WeChat's presence synchronously, then builds a SendMessageToWX request in a hooked task.
 * Links are sent at once. Images are prepared on SingleThread, as a FileProvider URI to a copied
 * file or as a decoded bitmap, and the result is posted on the UI thread. mThirdService and
 * mAndroidService must be assigned before share runs.
 */
package com.dc.angry.plugin_lp_wechat.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ThreadUtils
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IShareService
import com.dc.angry.api.service.external.IShareService.ShareExFactory.SHARE_PARAM_ERROR
import com.dc.angry.api.service.external.IShareService.ShareExFactory.SHARE_THIRD_ERROR
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IThirdSdkService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_lp_wechat.core.WechatThirdApi
import com.dc.angry.utils.common.BitmapUtils
import com.dc.angry.utils.time.SingleThread
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.File

/**
 * 微信分享
 */
@ServiceProvider(value = IShareService::class, extra = "weixin")
class WechatShareService : IShareService {

    lateinit var mThirdService: IThirdSdkService
    lateinit var mAndroidService: IAndroidService
    private var mThirdApi: WechatThirdApi? = null

    /**
     * Asks the installed WeChat for its supported API level through the SDK, so it needs
     * getThirdApi to resolve.
     */
    private fun checkVersionValid(): Boolean {
        // minimum WeChat SDK API level for sharing by file path
        return getThirdApi().getWXApi().getWXAppSupportAPI() >= 654314752
    }

    /**
     * Always true, so the image path choice rests only on checkVersionValid.
     */
    private fun checkAndroidNotBelowN(): Boolean {
        return true
    }

    /**
     * Returns null when the file is missing or FileProvider throws IllegalStateException or
     * IllegalArgumentException. The
     * authority is the package name plus ".wechatfileprovider". Read access goes to the
     * com.tencent.mm package so WeChat can open the content URI.
     */
    private fun getFileUri(context: Context, file: File): String? {
        val uri: Uri?
        if (!file.exists()) {
            return null
        }
        uri = try {
            FileProvider.getUriForFile(context, mAndroidService.getPackageName() + ".wechatfileprovider", file)
        } catch (e: IllegalStateException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
        if (uri != null) {
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return uri?.toString()
    }

    /**
     * Same lazy lookup and cast as the login service; the cast throws ClassCastException on a
     * non-WechatThirdApi.
     */
    private fun getThirdApi(): WechatThirdApi {
        if (mThirdApi == null) {
            mThirdApi = ServiceFinderProxy.revertService(mThirdService) as WechatThirdApi
        }
        return mThirdApi!!
    }

    companion object {
        /**
         * Byte limit of 10 * 1024 * 1024 = 10,485,760 for a decoded bitmap before scaling; being a
         * var, other code can change it.
         */
        var IMAGE_MAX = 10 * 1024 * 1024
    }

    override fun share(shareInfo: IShareService.ShareInfo?): ITask<String?> {
        // A null info, or an empty shareData or shareType, fails at once with a parameter error
        // before any WeChat call.
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.shareData) || TextUtils.isEmpty(shareInfo.shareType)) {
            return Tasker.error(SHARE_PARAM_ERROR.create())
        }
        // A missing WeChat fails with code 812006 before any hooked task is built.
        if (!getThirdApi().getWXApi().isWXAppInstalled()) {
            return Tasker.error(SHARE_THIRD_ERROR.create(812006))
        }
        return Tasker.empty<String>().hookMap { from, await ->
            val scene: Int = if (shareInfo.shareScene == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
            val req = SendMessageToWX.Req().apply {
                transaction = ""
                this.scene = scene
                // mThirdApi is set here, because getThirdApi already ran in the install check.
                userOpenId = mThirdApi?.getAppId()
            }
            val message = WXMediaMessage().apply {
                title = shareInfo.title
                description = shareInfo.desc
            }
            // contentEquals is exact, so "Link" or "IMAGE" falls through to the parameter error.
            if ("link".contentEquals(shareInfo.shareType)) {
                val wxWebpageObject = WXWebpageObject()
                wxWebpageObject.webpageUrl = shareInfo.shareData
                message.mediaObject = wxWebpageObject
                req.message = message
                // A true return from sendReq completes the task with "" at once, not after WeChat
                // replies; false fails it.
                if (getThirdApi().getWXApi().sendReq(req)) await.onSuccess("") else await.onError(SHARE_THIRD_ERROR.create())
            } else if ("image".contentEquals(shareInfo.shareType)) {
                val file = File(shareInfo.shareData)
                // A missing path or a directory fails with code 812002.
                if (!file.exists() || file.isDirectory) {
                    await.onError(SHARE_THIRD_ERROR.create(812002))
                    return@hookMap
                }
                // Copying, decoding and sending run in a runnable given to SingleThread.asyncWait
                // with delay 0.
                SingleThread.asyncWait(0, Runnable {
                    var imageObject: WXImageObject
                    if (checkVersionValid() && checkAndroidNotBelowN()) {
                        // The image is copied under share/ in the app's external files dir,
                        // keeping its name; if getFileUri returns null, imagePath is null.
                        val newShareFile = File(mAndroidService.getContext().getExternalFilesDir(null), "share/" + file.getName())
                        FileUtils.copy(file, newShareFile)
                        val uri = getFileUri(mAndroidService.getContext(), newShareFile)
                        imageObject = WXImageObject()
                        imageObject.imagePath = uri
                    } else {
                        // RGB_565 uses two bytes per pixel, so a 2000x1500 image decodes to
                        // 6,000,000 bytes, under IMAGE_MAX.
                        val option = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
                        val bmp = BitmapFactory.decodeFile(shareInfo.shareData, option)
                        // A null bitmap counts as 0 bytes and takes the else branch. A 4000x3000
                        // image, at 24,000,000 bytes, goes to scaleBimapToBytes with IMAGE_MAX.
                        imageObject = if ((bmp?.getByteCount() ?: 0) > IMAGE_MAX) {
                            val scaledBytes = BitmapUtils.scaleBimapToBytes(bmp!!, IMAGE_MAX)
                            WXImageObject(scaledBytes)
                        } else {
                            WXImageObject(bmp)
                        }
                    }
                    message.mediaObject = imageObject
                    req.message = message
                    val result = getThirdApi().getWXApi()?.sendReq(req)!!
                    // Both outcomes are posted through ThreadUtils.runOnUiThread, so the await is
                    // completed on the UI thread.
                    if (!result) {
                        ThreadUtils.runOnUiThread { await.onError(SHARE_THIRD_ERROR.create()) }
                    } else {
                        ThreadUtils.runOnUiThread { await.onSuccess("") }
                    }
                })
            } else {
                // Any shareType other than link or image fails with a parameter error.
                await.onError(SHARE_PARAM_ERROR.create())
                return@hookMap
            }
        }.toTask()
    }

}
