/*
 * Shares links and images to QQ or Qzone through the Tencent SDK and reports the outcome as an
 * ITask<String>. share checks the request and that QQ is installed, pushes the task's await into
 * mShareAwaitManager inside hookMap, then dispatches to shareToQQ or shareToQzone. The cached
 * IUiListener completes that await when the SDK reports success, cancel or error, whether it calls
 * back directly or through onActivityResult. onServiceLoad must store the app id before the
 * lifecycle events handled in onServiceStart initialize TencentHolder.
 */
package com.dc.angry.plugin_l_qq

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.blankj.utilcode.util.FileUtils
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IShareService
import com.dc.angry.api.service.external.IShareService.ShareExFactory
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.manager.AbstractAwaitManager
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.BitmapUtils
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.SingleThread
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.File
import java.io.FileOutputStream

@ServiceProvider(value = IShareService::class, extra = "qq")
class QQShareService : IShareService, IServiceLifecycle<QQShareService.Config> {

    /**
     * Set by onServiceLoad; the lifecycle handlers in onServiceStart read its app id.
     */
    private lateinit var config: Config
    lateinit var mAndroidService: IAndroidService
    lateinit var mQQSocialLoginService: ISocialLoginService

    /**
     * Holds the await pushed by share; the listener callbacks and the validation failures in
     * shareToQQ and shareToQzone resolve it with withSuccess or withError.
     */
    private val mShareAwaitManager: AbstractAwaitManager<String> = object : AbstractAwaitManager<String>() {}

    private var mListener: IUiListener? = null

    /**
     * Creates one IUiListener on first use and reuses it for every SDK call and activity result,
     * so all outcomes reach mShareAwaitManager. A null result completes as the text null;
     * onWarning only logs and resolves nothing.
     */
    private fun getListener(): IUiListener? {

        if (mListener == null) {
            mListener = object : IUiListener {

                override fun onComplete(result: Any?) {
                    Agl.d("QQShareService shareToQQ onComplete result = $result")
                    mShareAwaitManager.withSuccess("$result")
                }


                override fun onCancel() {
                    Agl.d("QQShareService shareToQQ onCancel.")
                    mShareAwaitManager.withError(IShareService.ShareExFactory.SHARE_THIRD_CANCEL.create())
                }

                override fun onError(error: UiError?) {
                    Agl.d("QQShareService shareToQQ onError code = ${error?.errorCode}, msg = ${error?.errorMessage}")
                    mShareAwaitManager.withError(ShareExFactory.SHARE_THIRD_ERROR.create(null,error?.errorCode, error?.errorMessage))
                }


                override fun onWarning(code: Int) {
                    Agl.d("QQShareService shareToQQ onWarning code = $code")
                }
            }
        }
        return mListener
    }

    /**
     * title, summary and appName are set first, and each branch adds req_type and its target. An
     * image must be an existing regular file of at most 10 MB; otherwise the await fails with an
     * error code and nothing is shared.
     */
    private fun shareToQQ(shareInfo: IShareService.ShareInfo) {
        val params = Bundle()

        params.putString("title", shareInfo.title)
        params.putString("summary", shareInfo.desc)
        params.putString("appName", mAndroidService.packageName)


        // Share types other than "link" and "image" fail with SHARE_PARAM_ERROR.
        when {
            "link".contentEquals(shareInfo.shareType) -> {
                if (TextUtils.isEmpty(shareInfo.title)) {
                    params.putString("title", "Share Link")
                }
                params.putInt("req_type", 1)
                params.putString("targetUrl", shareInfo.shareData)
                TencentHolder.getInstance().getTencent()?.shareToQQ(mAndroidService.activity, params, getListener())
            }
            "image".contentEquals(shareInfo.shareType) -> {

                val shareFile = File(shareInfo.shareData)

                if (!shareFile.exists() || shareFile.isDirectory) {
                    mShareAwaitManager.withError(ShareExFactory.SHARE_THIRD_ERROR.create(812002))
                    return
                }


                Agl.d("QQSHARE_IMAGE length = ${shareFile.length()}")

                //超过指定文件的大小
                if (shareFile.length() > SIZE_10M) {
                    mShareAwaitManager.withError(ShareExFactory.SHARE_THIRD_ERROR.create(812003))
                    return
                }

                // The staging directory is created if missing and otherwise has its files deleted,
                // so it holds only the image being shared.
                val shareDir = File(mAndroidService.context.getExternalFilesDir(null), QQ_DC_DIR)

                if (!shareDir.exists()) {
                    shareDir.mkdirs()
                } else {
                    val files = shareDir.listFiles()
                    if (files != null) {
                        for (file in files) {
                            file.delete()
                        }
                    }
                }

                when {
                    // Over 5 MB, the image is decoded, scaled toward 5 MB and written as JPEG at
                    // quality 100 under its own name in the staging directory; at or below 5 MB it
                    // is copied unchanged. For example, a 7 MB file is re-encoded and a 3 MB file
                    // is copied. Both paths fill params and call the SDK on SingleThread, not on
                    // the caller's thread.
                    shareFile.length() > SIZE_5M -> {

                        Agl.d("QQSHARE_IMAGE SIZE_5M ")

                        SingleThread.asyncWait(0L) {

                            var realImagePath = let {
                                try {
                                    val originBitmap = BitmapFactory.decodeFile(shareInfo.shareData)
                                    val result =
                                            BitmapUtils.scaleBimapToBytes(originBitmap!!, SIZE_5M)
                                    val resultFile = File(shareDir, shareFile.name)
                                    Agl.d("QQSHARE_IMAGE resultFile = ${resultFile.absolutePath} ")
                                    val os = FileOutputStream(resultFile)
                                    os.use { output ->
                                        result.compress(Bitmap.CompressFormat.JPEG, 100, output)
                                    }
                                    Agl.d("QQSHARE_IMAGE resultFile = ${resultFile.absolutePath} ")
                                    resultFile.absolutePath
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Agl.d("QQSHARE_IMAGE error  = ${e.message} ")
                                    shareInfo.shareData
                                }
                            }

                            params.putInt("req_type", 5)
                            params.putString("imageLocalUrl", realImagePath)

                            TencentHolder.getInstance().getTencent()?.shareToQQ(mAndroidService.activity, params, getListener())
                        }
                    }
                    else -> {
                        SingleThread.asyncWait(0L) {

                            var realImagePath = let {
                                val resultFile = File(shareDir, shareFile.name)
                                FileUtils.copy(shareFile, resultFile)
                                resultFile.absolutePath
                            }

                            params.putInt("req_type", 5)
                            params.putString("imageLocalUrl", realImagePath)

                            TencentHolder.getInstance().getTencent()?.shareToQQ(mAndroidService.activity, params, getListener())
                        }
                    }
                }
            }
            else -> {
                mShareAwaitManager.withError(ShareExFactory.SHARE_PARAM_ERROR.create())
            }
        }
    }

    /**
     * Needs no file checks: a link goes to shareToQzone with its targetUrl, and an image path is
     * passed as the single imageUrl entry to publishToQzone with a fixed targetUrl. The
     * empty-title fallback applies to both types.
     */
    private fun shareToQzone(shareInfo: IShareService.ShareInfo) {

        val params = Bundle()
        params.putString("title", shareInfo.title)
        params.putString("summary", shareInfo.desc)
        params.putString("appName", mAndroidService.packageName)
        params.putInt("req_type", 5)
        params.putInt("cflag", 1)
        params.putInt("req_type", 3)

        if (TextUtils.isEmpty(shareInfo.title)) {
            params.putString("title", "Share Link")
        }

        when {
            "link".contentEquals(shareInfo.shareType) -> {
                params.putString("targetUrl", shareInfo.shareData)
                TencentHolder.getInstance().getTencent()?.shareToQzone(mAndroidService.activity, params, getListener())
            }

            "image".contentEquals(shareInfo.shareType) -> {
                params.putString("targetUrl", "https://www.share-target.example")
                params.putStringArrayList("imageUrl", arrayListOf(shareInfo.shareData))
                TencentHolder.getInstance().getTencent()?.publishToQzone(mAndroidService.activity, params, getListener())
            }
            else -> mShareAwaitManager.withError(ShareExFactory.SHARE_PARAM_ERROR.create())
        }
    }

    /**
     * Both onAgreeProtocol and onCreate initialize TencentHolder with the loaded app id, and only
     * the former also marks permission as granted on the SDK. Activity results with either of the
     * two request codes checked here are passed to the SDK with the shared listener, so shares
     * that finish through an activity still resolve their await. A null or other request code is
     * ignored.
     */
    override fun onServiceStart() {

        mAndroidService.lifeCycle.onAgreeProtocol.subscribe {

            TencentHolder.initialize(mAndroidService.application, config.mAppId, mAndroidService.packageName).let { }
            TencentHolder.getInstance().let {
                Tencent.setIsPermissionGranted(true)
            }
        }


        mAndroidService.lifeCycle.onCreate.subscribe {
            TencentHolder.initialize(mAndroidService.application, config.mAppId, mAndroidService.packageName).let { }
            TencentHolder.getInstance().let { }
        }

        mAndroidService.lifeCycle.onActivityResult.subscribe { tuple ->

            if (tuple.item1 == null || (tuple.item1 != 10104 && tuple.item1 != 10103)) {
                return@subscribe
            }

            Tencent.onActivityResultData(tuple.item1 as Int, tuple.item2 as Int, tuple.item3, getListener())
        }
    }

    /**
     * The input and install checks return failed tasks before anything is queued. The await is
     * pushed before dispatch, so the callbacks find it even if the SDK answers at once. A
     * shareScene of 0 goes to QQ, and any other value goes to Qzone.
     */
    override fun share(shareInfo: IShareService.ShareInfo?): ITask<String> {


        if (shareInfo == null || TextUtils.isEmpty(shareInfo.shareData) || TextUtils.isEmpty(shareInfo.shareType)) {
            return Tasker.error(ShareExFactory.SHARE_PARAM_ERROR.create())
        }


        val isQQInstall = TencentHolder.getInstance().getTencent()?.isQQInstalled(mAndroidService.activity)

        if (!isQQInstall!!) {
            return Tasker.error(ShareExFactory.SHARE_THIRD_ERROR.create(812006))
        }


        return Tasker.empty<String>().hookMap { _, await ->
            mShareAwaitManager.push(await)
            if (shareInfo.shareScene == 0) {
                shareToQQ(shareInfo)
            } else {
                shareToQzone(shareInfo)
            }
        }.toTask()
    }

    override fun onServiceLoad(t: Config) {
        config = t
    }

    override fun onServiceUnload() {

    }


    /**
     * Sizes in bytes, 5,242,880 and 10,485,760, compared with File.length in shareToQQ.
     */
    companion object {
        const val QQ_DC_DIR = "dc_qq_share"

        const val SIZE_5M = 5 * 1024 * 1024
        const val SIZE_10M = 10 * 1024 * 1024
    }

    /**
     * fastjson builds this through the annotated constructor, mapping the JSON field app_id to
     * mAppId.
     */
    class Config @JSONCreator constructor(
            @JSONField(name = "app_id") val mAppId: String)

}
