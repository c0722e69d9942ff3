package com.dc.angry.abstraction.ad

import com.dc.angry.api.service.external.IAdManagerService

/**
 * One ad of a BaseAdService platform, made by crateAdHelp for a placement and type.
 */
interface IDCAdHelp {

    /** True when the ad is loaded and ready to show. */
    val status: Boolean

    /** Loads the ad; callback gets the outcome once. */
    fun load(ref: String?, callback: (IAdManagerService.AdLoadResult) -> Unit)

    /**
     * Shows the ad; callback gets show codes: 7 or 8 when it ends normally, 4 on a user cancel,
     * -202 on a show error, -201 when not ready, -501 for an unknown ref.
     */
    fun show(callback: (Int) -> Unit, ref: String?)

    fun destroy()
}
