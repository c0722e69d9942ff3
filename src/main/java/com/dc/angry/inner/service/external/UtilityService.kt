/*
 * Provides Android utility operations behind IUtilityService: copying and reading assets, hashing
 * files, opening system settings or URLs, checking and installing apps, showing a tips dialog and
 * vibrating. Context, activity, application and package name all come from androidService, which
 * is lateinit and must be assigned before any method that uses it runs. Slow file work runs on
 * UIHandler's sub thread, and the dialog is built on the main thread. Results come back through
 * Action callbacks or ITask values.
 */
package com.dc.angry.inner.service.external

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.VibrateUtils
import com.dc.angry.abstraction.ui.TipsDialog
import com.dc.angry.api.service.external.IUtilityService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.ex.DcEx
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.UIHandler
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

@ServiceProvider(IUtilityService::class)
class UtilityService : IUtilityService {

    lateinit var androidService: IAndroidService

    override fun copyFileTo(src: String, dst: String,
                            completion: Action2<Boolean, String?>) {
        // The copy runs off the calling thread, so completion is also called on the sub thread.
        UIHandler.runOnSubThread {
            try {
                androidService.context.assets.open(src, 0).use { inputStream ->
                    FileOutputStream(File(dst)).use { fos ->
                        val buf = ByteArray(1024 * 4)
                        var ret = -1
                        // read returns the byte count or -1 at end of stream; only the bytes just
                        // read are written.
                        while (inputStream.read(buf).also { ret = it } != -1) {
                            fos.write(buf, 0, ret)
                        }
                        fos.flush()
                        // On success the callback gets the destination path; on failure it gets
                        // the exception message, which may be null.
                        completion.call(true, dst)
                    }
                }
            } catch (e: Throwable) {
                completion.call(false, e.message)
            }
        }
    }

    override fun getFileMd5(filePath: String): ITask<String?> {
        return Tasker.empty<Unit>()
                .runOnSubThread(UIHandler.sub())
                .map {
                    val messageDigest: MessageDigest = MessageDigest.getInstance("MD5")
                    FileInputStream(filePath).use { fileInputStream ->
                        val buffer = ByteArray(1024 * 4)
                        var length = -1
                        // Each chunk of up to 4096 bytes is fed to the digest until end of file.
                        while (fileInputStream.read(buffer, 0, 1024 * 4).also { length = it } != -1) {
                            messageDigest.update(buffer, 0, length)
                        }
                        val hexValue = StringBuilder()
                        val md5Bytes: ByteArray = messageDigest.digest()
                        for (md5Byte in md5Bytes) {
                            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255
                            // and prints as "ff".
                            val temp: Int = md5Byte.toInt() and 0xff
                            val str = Integer.toHexString(temp)
                            // Pads single-digit values, e.g. 10 gives "a" and is written as "0a",
                            // so the 16-byte digest always yields 32 hex characters.
                            if (str.length < 2) {
                                hexValue.append(0)
                            }
                            hexValue.append(str)
                        }
                        hexValue.toString()
                    }
                }
                .doOnError {
                    // Any failure while opening or reading the file is wrapped as a COMMON_UNKNOWN
                    // DcEx carrying the throwable and its message.
                    Tasker.error(DcEx.DcCommonExFactory.COMMON_UNKNOWN
                            .create(it, null, it.message))
                }
                .toTask()
    }

    override fun getNotification() {
        val activity = androidService.activity
        val intent = Intent()
        val pkg = androidService.packageName
        // From Android O the app details screen is opened by package URI; older versions get the
        // notification settings action with the package name and uid as extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", pkg, null)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", pkg)
            intent.putExtra("app_uid", androidService.context.applicationInfo.uid)
        }
        activity.startActivity(intent)
    }

    override fun gotoAppSettingsView(callback: Action1<Boolean>) {
        try {
            val activity = androidService.activity
            val intent: Intent = Intent()
                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", androidService.packageName, null))
            activity.startActivity(intent)
            // True is reported once startActivity returns; any exception, such as no activity
            // handling the intent, reports false.
            callback.call(true)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.call(false)
        }
    }

    override fun gotoURL(url: String?, completion: Action1<Boolean>) {
        try {
            val activity = androidService.activity
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // Failures in parsing or launching, including no activity for the URI, land in the
            // catch and report false.
            val contentUrl = Uri.parse(url)
            intent.data = contentUrl
            activity.startActivity(intent)
            completion.call(true)
        } catch (e: Exception) {
            completion.call(false)
        }
    }

    override fun installAPK(path: String) {
        AppUtils.installApp(path)
    }

    override fun isAppInstalled(pkgName: String?): Boolean {
        // isEmpty covers null as well, so the !! below only sees a non-empty name.
        if (TextUtils.isEmpty(pkgName)) return false
        return AppUtils.isAppInstalled(pkgName!!)
    }


    @Throws(IOException::class)
    override fun loadAssetsByteArray(fileName: String): ByteArray {
        // Everything up to the first "assets/" is stripped, e.g. "assets/img/a.png" opens
        // "img/a.png"; a name without it is used unchanged.
        val open: InputStream = androidService.application.assets.open(fileName.substringAfter("assets/"))
        return open.use {
            it.readBytes()
        }
    }

    @Throws(IOException::class)
    override fun loadAssetsString(fileName: String): String? {
        // Bytes are decoded with the platform default charset.
        return String(loadAssetsByteArray(fileName))
    }

    override fun showDialog(style: IUtilityService.DialogStyle): ITask<Int> {
        return Tasker
                .empty<Unit>()
                .runOnMainThread(UIHandler.main())
                .hookMap<Int> { _, await ->
                    var chooseIndex: Int = 0
                    TipsDialog
                            .Builder(androidService.activity)
                            .setDialogModel(style.windowSize)
                            .setTitleRes(style.title)
                            .setContentRes(style.content)
                            .setNegativeButton(style.negativeButton) { dialog, _, _ ->
                                chooseIndex = 1
                                dialog.dismiss()
                            }
                            .setPositiveButton(style.positiveButton) { dialog, _, _ ->
                                chooseIndex = 2
                                dialog.dismiss()
                            }
                            .setSingleButton(style.positiveButton) { dialog, _, _ ->
                                chooseIndex = 3
                                dialog.dismiss()
                            }
                            .showSingleButton(TextUtils.isEmpty(style.negativeButton))
                            .interceptBackPressed(!style.cancellable)
                            .checkBoxIsHide(true)
                            .setDismissListener {
                                // The task completes only on dismissal, with 1 for negative, 2 for
                                // positive or 3 for the single button.
                                await.onSuccess(chooseIndex)
                            }
                            .create()
                            .show()
                }
                .toTask()
    }

    override fun vibrate(l: Long?) {
        // Unboxes with !!, so a null time throws before any vibration.
        vibrate(l!!)
    }

    override fun vibrate(time: Long) {
        // The time is multiplied by 1000 before VibrateUtils gets it, e.g. 2 gives 2000.
        VibrateUtils.vibrate(time * 1000)
    }

}
