/*
 * Keeps ad helper objects under string refs and turns their load and show callbacks into tasks.
 * createWithType builds or reuses an IDCAdHelp and records it in mRealRefMap under the ref it
 * returns. destroy, getStatus, load and show all look the ref up there, so create must come first.
 * The subclass's isSingerAdHelp picks between one helper per ref and helpers shared per placement
 * and type. A failed load, and a finished, cancelled or failed show, drop the ref, so a new create
 * is needed afterwards.
 */
package com.dc.angry.abstraction.ad

import android.text.TextUtils
import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_NOT_READY
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_PARAM_ERROR
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_THIRD_AD_SHOW_ERROR
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory.AD_USER_CANCEL_WATCH
import com.dc.angry.api.service.external.IAdManagerService.AdLoadResult
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.log.Agl

abstract class BaseAdService : IAdManagerService {

    /**
     * Used only in shared mode. It caches helpers by placement id plus type and is never cleared
     * here, so re-creating a destroyed ref reuses the same helper.
     */
    private val mAdHelp: HashMap<String, IDCAdHelp> = HashMap()
    /**
     * Maps each ref handed to callers onto its helper, and is the only table the other methods
     * read.
     */
    internal val mRealRefMap: HashMap<String, IDCAdHelp> = HashMap()

    lateinit var mAndroidService: IAndroidService

    lateinit var mDeviceInnerService: IDeviceInnerService

    lateinit var mDeviceService: IDeviceService

    lateinit var mPackageService: IPackageService

    abstract fun isSingerAdHelp(): Boolean

    abstract fun crateAdHelp(placementId: String, adType: String): IDCAdHelp

    override fun create(placementId: String?): String {
        return createWithType(placementId, "REWARD")
    }

    // Shared helpers are cached per placement and type and handed out with the placement id as ref
    @Synchronized
    override fun createWithType(placementId: String?, type: String?): String {

        if (TextUtils.isEmpty(placementId)) {
            return ""
        }

        val newAdType = if (TextUtils.isEmpty(type)) "REWARD" else type

        Agl.d(
            "BaseAdService createWithType placementId %s; type %s",
            placementId,
            newAdType
        )

        // For example, placement "p1" with type "INTER" gives the key "p1INTER".
        val realRef: String = placementId + type
        // Non-shared mode returns the combined key as the ref. If that key is still registered it
        // returns an empty string instead of building a second helper.
        if (!isSingerAdHelp()) {
            if (mRealRefMap.get(realRef) == null) {
                mRealRefMap[realRef] = crateAdHelp(placementId!!, newAdType!!)
                return realRef
            }
            return ""
        }
        // Shared mode returns the bare placement id as the ref. While that id is registered, any
        // further create for the placement, whatever its type, returns an empty string.
        var adHelp: IDCAdHelp? = mAdHelp[realRef]
        if (adHelp != null) {
            if (mRealRefMap[placementId] == null) {
                mRealRefMap[placementId!!] = adHelp
                return placementId
            }
            return ""
        }
        adHelp = crateAdHelp(placementId!!, newAdType!!)
        mAdHelp[realRef] = adHelp
        mRealRefMap[placementId] = adHelp
        return placementId
    }

    override fun destroy(ref: String?) {
        if (TextUtils.isEmpty(ref)) return
        // In shared mode the helper stays cached in mAdHelp and is only unlinked from the ref, not
        // destroyed.
        if (!isSingerAdHelp()) mRealRefMap[ref]?.destroy()
        mRealRefMap.remove(ref)
    }

    override fun getStatus(ref: String?): Boolean {
        if (TextUtils.isEmpty(ref)) return false
        // An unknown ref reads as not ready.
        return mRealRefMap[ref]?.status ?: false
    }

    override fun load(ref: String?, timeout: Int): ITask<AdLoadResult> {

        // hookMap hands the await to this block, so the task finishes only when the helper's
        // asynchronous callback reports back.
        return Tasker
            .empty<Any>()
            .hookMap(Action2 { _, await: IAwait<AdLoadResult> ->
                run {
                    if (TextUtils.isEmpty(ref)) {
                        await.onError(AD_PARAM_ERROR.create())
                        return@Action2
                    }

                    val realLoad: IDCAdHelp? = mRealRefMap[ref]
                    // A missing ref is returned as a successful task holding a false result with
                    // code -501, not as an error as in show.
                    if (realLoad == null) {
                        await.onSuccess(
                            AdLoadResult(
                                false,
                                -501,
                                "ref is not found"
                            )
                        )
                        return@Action2
                    }

                    realLoad.load(ref) {
                        // A failed load unregisters the ref, so the caller must create again
                        // before retrying.
                        if (!it.flag) mRealRefMap.remove(ref)
                        await.onSuccess(AdLoadResult(it.flag, it.code, it.msg))
                    }
                }
            })
            .toTask()
    }

    override fun show(ref: String?): ITask<AngryVoid> {
        return Tasker
            .just(ref)
            .hookMap(Action2<String?, IAwait<AngryVoid>> { v: String?, await: IAwait<AngryVoid>->run {
                if (TextUtils.isEmpty(v)) {
                    await.onError(
                        AD_PARAM_ERROR.create(
                            null,
                            -501,
                            "ref is not found."
                        )
                    )
                    return@Action2
                }

                val adHelp: IDCAdHelp? = mRealRefMap[v]

                if (adHelp == null) {
                    await.onError(
                        AD_PARAM_ERROR.create(
                            null,
                            -501,
                            "ref is not found..."
                        )
                    )
                    return@Action2
                }
                // Showing is refused with AD_NOT_READY until the helper's status turns true, for
                // example after a successful load.
                if (!adHelp.status) {
                    await.onError(AD_NOT_READY.create())
                    return@Action2
                }

                adHelp.show({ code ->
                    run {
                        // Codes 7 and 8 succeed, and 4 and -202 fail; all four drop the ref. Codes
                        // -201 and -501 fail but keep it registered. No other code completes the
                        // task.
                        when (code) {
                            7, 8 -> {
                                mRealRefMap.remove(v)
                                await.onSuccess(null)
                            }
                            -201 -> await.onError(AD_NOT_READY.create())
                            -501 -> await.onError(AD_PARAM_ERROR.create(null, code, "ref is not found or destroy"))
                            4 -> {
                                mRealRefMap.remove(v)
                                await.onError(AD_USER_CANCEL_WATCH.create())
                            }
                            -202 -> {
                                mRealRefMap.remove(v)
                                await.onError(AD_THIRD_AD_SHOW_ERROR.create())
                            }
                        }
                    }
                }, v)
            }})
            .toTask()
    }
}
