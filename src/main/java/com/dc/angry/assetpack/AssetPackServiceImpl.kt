/*
 * Wraps the Play asset pack manager behind IAssetPackService, turning its Task callbacks into
 * ITask results and its state objects into the Angry data classes. The manager and its state
 * listener are created only when the application-create event fires after onServiceStart, and
 * every public method reads the lateinit manager, so calls made before that event throw. Download
 * progress arrives through the registered listener, which logs each update, may request the
 * cellular-data prompt once, and forwards a copy to the action stored by the latest fetch call.
 * onServiceUnload unregisters that listener.
 */
package com.dc.angry.assetpack

import android.app.Activity
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.assetpack.IAssetPackService.AngryAssetLocation
import com.dc.angry.assetpack.IAssetPackService.AngryPackLocation
import com.dc.angry.assetpack.IAssetPackService.AngryPackState
import com.dc.angry.assetpack.IAssetPackService.AngryPackStates
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.log.Agl
import com.google.android.gms.tasks.Task
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.AssetPackStates
import com.google.android.play.core.assetpacks.model.AssetPackStatus

@ServiceProvider(IAssetPackService::class)
class AssetPackServiceImpl : IAssetPackService, IServiceLifecycle<Void> {

    companion object {
        /**
         * Nullable because simpleName can be null; it is used only as a prefix in log lines.
         */
        val TAG = AssetPackServiceImpl::class.simpleName
    }

    /**
     * Must be assigned before onServiceStart, which reads it; it supplies the context for creating
     * the manager and the activity for the cellular prompt.
     */
    lateinit var mAndroidService: IAndroidService

    private lateinit var mAssetPackManager: AssetPackManager

    /**
     * Kept so onServiceUnload can unregister the same instance; it is non-null only after
     * initAssetPackManager has assigned the manager.
     */
    private var mPackStateListener: AssetPackStateUpdateListener? = null

    /**
     * A single slot: each fetch call replaces it, so listener updates for every pack go to the
     * action from the most recent fetch, and nothing is forwarded before the first fetch.
     */
    private var updateAction: Action1<AngryPackState>? = null

    /**
     * Set as soon as the prompt is requested and never reset here, so the prompt is requested at
     * most once per instance, whatever the user answers.
     */
    private var cellularDataConfirmationShown = false

    override fun onServiceLoad(t: Void?) {
    }


    /**
     * Initialisation waits for the application-create event instead of running here; until that
     * event fires, mAssetPackManager is unassigned.
     */
    override fun onServiceStart() {
        mAndroidService.let {
            val lifeCycle = it.lifeCycle
            lifeCycle.onApplicationCreate.subscribe {
                initAssetPackManager()
            }
        }
    }

    override fun onServiceUnload() {
        // The null check also guards the manager: the listener is stored only after the manager is
        // assigned, so an unload before initialisation skips the unregister.
        mPackStateListener?.let { mAssetPackManager.unregisterListener(it) }
        mPackStateListener = null
    }

    private fun initAssetPackManager() {
        mAssetPackManager = AssetPackManagerFactory.getInstance(mAndroidService.context)
        // Registered once here and kept until onServiceUnload; fetch calls do not register
        // listeners of their own.
        val listener = AssetPackStateUpdateListener {
            onPackStateUpdate(it)
        }
        mPackStateListener = listener
        mAssetPackManager.registerListener(listener)
    }

    private fun onPackStateUpdate(it: AssetPackState) {
        val rawPackState =
            "{" +
                    "name = ${it.name()}, " +
                    "status = ${it.status()}, " +
                    "errorCode = ${it.errorCode()}, " +
                    "bytesDownloaded = ${it.bytesDownloaded()}, " +
                    "totalBytesToDownload = ${it.totalBytesToDownload()}, " +
                    "transferProgressPercentage = ${it.transferProgressPercentage()}" +
                    "}"
        AKLogger.info("$TAG onStateUpdate assetPackState = $rawPackState")
        // Only the waiting-for-Wi-Fi status triggers the prompt; the state is still forwarded
        // below like any other update.
        if (it.status() == AssetPackStatus.WAITING_FOR_WIFI) {
            // Ask for cellular data consent only once
            if (!cellularDataConfirmationShown) {
                val task: Task<Int> =
                    mAssetPackManager.showCellularDataConfirmation(mAndroidService.activity)
                // Only success is observed; if the prompt task fails nothing is reported, but the
                // flag below is still set, so the prompt is not retried.
                task
                    .addOnSuccessListener {
                        onCellularDataResult(it)
                    }
                cellularDataConfirmationShown = true
            }
        }
        // Each field of the Play state is copied one to one into AngryPackState; when no action is
        // stored, the update is only logged.
        updateAction?.let { action ->
            action.call(
                AngryPackState(
                    it.name(),
                    it.status(),
                    it.errorCode(),
                    it.bytesDownloaded(),
                    it.totalBytesToDownload(),
                    it.transferProgressPercentage()
                )
            )
        }
    }

    override fun fetch(
        assetPacks: List<String>,
        updateAction: Action1<AngryPackState>
    ): ITask<AngryPackStates> {
        // Stored before the fetch starts, so listener updates caused by this request already reach
        // the new action.
        this.updateAction = updateAction
        // hookMap hands runFetch an IAwait, and the returned task's outcome comes from the Play
        // task's success or failure listener through that await.
        return Tasker
            .empty()
            .hookMap { _, await ->
                runFetch(assetPacks, await)
            }
            .toTask<AngryPackStates>()
    }

    private fun runFetch(
        assetPacks: List<String>,
        await: IAwait<AngryPackStates>
    ) {
        mAssetPackManager
            .fetch(assetPacks)
            .addOnSuccessListener {
                toFetchResult(await, it)
            }
            .addOnFailureListener {
                reportFetchError(await, it)
            }
    }

    private fun reportFetchError(await: IAwait<AngryPackStates>, it: Exception) {
        await.onError(it)
    }

    /**
     * Builds a map keyed by the Play map's keys and passes totalBytes through as totalSize; for
     * packs a and b with totalBytes 300, the result holds two entries and totalSize 300, and the
     * log reads {totalBytes = 300, packStates = [ then one line per entry, then ]}.
     */
    private fun toFetchResult(await: IAwait<AngryPackStates>, it: AssetPackStates) {
        val packStateResultMap: MutableMap<String, AngryPackState> = mutableMapOf()

        var rawPackState =
            "{" +
                    "totalBytes = ${it.totalBytes()}, " +
                    "packStates = [\n"
        it.packStates().entries.forEach { entry ->
            rawPackState += "$entry \n"
            val assetPackState = entry.value
            packStateResultMap.put(
                entry.key, AngryPackState(
                    assetPackState.name(),
                    assetPackState.status(),
                    assetPackState.errorCode(),
                    assetPackState.bytesDownloaded(),
                    assetPackState.totalBytesToDownload(),
                    assetPackState.transferProgressPercentage()
                )
            )
        }
        rawPackState += "]}"
        AKLogger.info("$TAG fetch assetPackState = $rawPackState")
        await.onSuccess(
            AngryPackStates(
                it.totalBytes(),
                packStateResultMap
            )
        )
    }

    /**
     * Only logs: RESULT_OK and RESULT_CANCELED each write a debug line, and any other code or null
     * falls through the when with no effect.
     */
    private fun onCellularDataResult(integer: Int?) {
        when (integer) {
            Activity.RESULT_OK -> {
                Agl.d("$TAG onStateUpdate showCellularDataConfirmation successs.")
            }
            Activity.RESULT_CANCELED -> {
                Agl.d("$TAG onStateUpdate showCellularDataConfirmation canceled by user.")
            }
        }
    }

    /**
     * Same deferred pattern as fetch, but no update action is stored, so only the one-shot
     * snapshot is returned.
     */
    override fun getPackStates(assetPacks: List<String>): ITask<AngryPackStates> {
        return Tasker
            .empty()
            .hookMap { _, await ->
                runGetPackStates(assetPacks, await)
            }
            .toTask()
    }

    private fun runGetPackStates(
        assetPacks: List<String>,
        await: IAwait<AngryPackStates>
    ) {
        mAssetPackManager
            .getPackStates(assetPacks)
            .addOnSuccessListener {
                toPackStatesResult(await, it)
            }
            .addOnFailureListener {
                reportPackStatesError(await, it)
            }
    }

    private fun reportPackStatesError(await: IAwait<AngryPackStates>, it: Exception) {
        await.onError(it)
    }

    /**
     * Mirrors toFetchResult; only the log prefix differs.
     */
    private fun toPackStatesResult(await: IAwait<AngryPackStates>, it: AssetPackStates) {
        val packStateResultMap: MutableMap<String, AngryPackState> = mutableMapOf()
        var rawPackState =
            "{" +
                    "totalBytes = ${it.totalBytes()}, " +
                    "packStates = [ \n"
        it.packStates().entries.forEach { entry ->
            rawPackState += "$entry \n"
            val assetPackState = entry.value
            packStateResultMap.put(
                entry.key, AngryPackState(
                    assetPackState.name(),
                    assetPackState.status(),
                    assetPackState.errorCode(),
                    assetPackState.bytesDownloaded(),
                    assetPackState.totalBytesToDownload(),
                    assetPackState.transferProgressPercentage()
                )
            )
        }
        rawPackState += "]}"
        AKLogger.info("$TAG getPackStates onComplete assetPackState = $rawPackState")
        await.onSuccess(
            AngryPackStates(
                it.totalBytes(),
                packStateResultMap
            )
        )
    }

    /**
     * A null location from the manager yields an AngryPackLocation whose three fields are all
     * null, not an exception.
     */
    override fun getPackLocation(packName: String): AngryPackLocation {
        val assetPackLocation = mAssetPackManager.getPackLocation(packName)
        AKLogger.info("$TAG fetch assetPackLocation = {packStorageMethod = ${assetPackLocation?.packStorageMethod()}, assetsPath = ${assetPackLocation?.assetsPath()}, path = ${assetPackLocation?.path()}}")
        return AngryPackLocation(
            assetPackLocation?.packStorageMethod(),
            assetPackLocation?.path(),
            assetPackLocation?.assetsPath()
        )
    }

    /**
     * As in getPackLocation, a null asset location becomes a result with null path, offset and
     * size.
     */
    override fun getAssetLocation(packName: String, assetPath: String): AngryAssetLocation {
        val assetLocation = mAssetPackManager.getAssetLocation(packName, assetPath)
        AKLogger.info("$TAG getAssetLocation assetLocation = {path = ${assetLocation?.path()}, offset = ${assetLocation?.offset()}, size = ${assetLocation?.size()}}")
        return AngryAssetLocation(
            assetLocation?.path(),
            assetLocation?.offset(),
            assetLocation?.size()
        )
    }

    /**
     * Copies every entry of the manager's packLocations into a new HashMap; an empty source gives
     * an empty map.
     */
    override fun getPackLocations(): Map<String, AngryPackLocation> {
        val results = HashMap<String, AngryPackLocation>()
        var ret = "packLocations = {\n"
        mAssetPackManager.packLocations.entries.forEach {
            ret += "$it \n"
            val endVal = it.value
            results[it.key] = AngryPackLocation(
                endVal.packStorageMethod(),
                endVal.path(),
                endVal.assetsPath()
            )
        }
        ret += "}"
        AKLogger.info("$TAG getPackLocations $ret")
        return results
    }

    /**
     * The Play task yields Void, so success is mapped to the shared AngryVoid.instance, and
     * failure passes the exception to onError unchanged.
     */
    override fun removePack(packName: String): ITask<AngryVoid> {
        return Tasker
            .empty()
            .hookMap { _, await ->
                runRemovePack(packName, await)
            }
            .toTask<AngryVoid>()
    }

    private fun runRemovePack(packName: String, await: IAwait<AngryVoid>) {
        mAssetPackManager
            .removePack(packName)
            .addOnSuccessListener {
                toRemoveResult(await, it)
            }
            .addOnFailureListener {
                reportRemoveError(await, it)
            }
    }

    private fun reportRemoveError(await: IAwait<AngryVoid>, it: Exception) {
        await.onError(it)
    }

    private fun toRemoveResult(await: IAwait<AngryVoid>, it: Void?) {
        await.onSuccess(AngryVoid.instance)
    }
}
