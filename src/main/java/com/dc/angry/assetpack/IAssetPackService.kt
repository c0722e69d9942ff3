/*
 * Declares the asset pack operations and the plain data classes they return, so callers never
 * handle Play asset pack types; asynchronous operations return ITask, and fetch also takes an
 * action that receives progress updates.
 */
package com.dc.angry.assetpack

import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.ITask

interface IAssetPackService {

    /**
     * status and errorCode hold the raw integer codes that the implementation copies unchanged
     * from the Play pack state.
     */
    data class AngryPackState(
        val name: String,
        val status: Int,
        val errorCode: Int,
        val bytesDownloaded: Long,
        val totalBytesToDownload: Long,
        val transferProgressPercentage: Int
    )

    data class AngryPackStates(
        val totalSize: Long,
        val packStates: Map<String, AngryPackState>
    )

    /**
     * Every field is nullable because the implementation fills all three with null when the
     * manager returns no location.
     */
    data class AngryPackLocation(
        val packStorageMethod: Int?,
        val path: String?,
        val assetsPath: String?
    )

    data class AngryAssetLocation(
        val path: String?,
        val offset: Long?,
        val size: Long?
    )

    fun fetch(
        assetPacks: List<String>,
        updateAction: Action1<AngryPackState>
    ): ITask<AngryPackStates>

    fun getAssetLocation(packName: String, assetPath: String): AngryAssetLocation

    fun getPackLocation(packName: String): AngryPackLocation

    fun getPackLocations(): Map<String, AngryPackLocation>

    fun getPackStates(
        assetPacks: List<String>
    ): ITask<AngryPackStates>

    fun removePack(packName: String): ITask<AngryVoid>
}
