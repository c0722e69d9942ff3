/*
 * Works out the ad privacy status (IP region, adult flag, personalization choice) once per process
 * and hands it to initPrivacy callers and consent listeners. The first call starts a chain: a
 * gateway IP lookup with a cached fallback, stored caller overrides, Google UMP consent for
 * countries marked in gdprCountries, and then a stored or newly asked personalization choice for
 * flagged regions. When deviceService.isChineseMainland() is true, a default status is used
 * instead. Callers that arrive while the chain runs wait in pendingAwaits until InitAwait stores
 * the result and drains them. Choices are pushed to Adjust and Firebase, saved through SPUtils and
 * reported through AdEventDelegate.
 */
package com.dc.angry.plugin_ad

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.abstraction.impl.log.operator.AdEventDelegate
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IAdjustInnerService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IFirebaseInnerService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.SPUtils
import com.dc.angry.utils.log.Agl
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A Kotlin object, so all of this state is shared by the whole process, and the init block runs
 * once, on first access.
 */
object AdPrivacy {

    // -----------------------------------------------------------------------------------------
    // sharePref缓存键
    // -----------------------------------------------------------------------------------------
    private const val ipKey = "KEY_AD_IP"
    /**
     * Region fields from the last successful IP lookup, written by parseIpRegion and read back by
     * fallbackIpStatus when the lookup fails.
     */
    private const val ipCountryCodeKey = "KEY_AD_IP_COUNTRY_CODE"
    private const val ipProvinceCodeKey = "KEY_AD_IP_PROVINCE_CODE"
    /**
     * Caller overrides, written only when initPrivacy receives a non-null value. runInit reads
     * them to detect a change, and loadOverrides reads them to override the looked-up status.
     */
    private const val adultOverrideKey = "KEY_AD_ADULT_OVERRIDE"
    /**
     * The answer from the AdPrivacyDialog, saved by both personalization awaits. Once present,
     * resolvePrivacyStatus reuses it instead of asking again.
     */
    private const val personalizedKey = "KEY_AD_PERSONALIZED"
    /**
     * Written together with personalizedKey each time a dialog choice is saved. It is the only key
     * here that is not private.
     */
    const val personalizedTimeKey = "KEY_AD_PERSONALIZED_TIME_MS"
    private const val personalizedOverrideKey = "KEY_AD_PERSONALIZED_OVERRIDE"

    // -----------------------------------------------------------------------------------------
    // 注入对象
    // -----------------------------------------------------------------------------------------
    @InjectSer(clazz = IDeviceService::class)
    lateinit var deviceService: IDeviceService

    @InjectSer(clazz = IAndroidService::class)
    lateinit var androidService: IAndroidService

    @InjectSer(clazz = IGatewayService::class)
    lateinit var gatewayService: IGatewayService

    @InjectSer(clazz = IGatewayInnerService::class)
    lateinit var gatewayInnerService: IGatewayInnerService

    /**
     * Nullable, unlike the services above, so every call on Adjust or Firebase goes through ?. and
     * is skipped when the service is absent.
     */
    @InjectSer(clazz = IAdjustInnerService::class)
    var adjustInnerService: IAdjustInnerService? = null

    @InjectSer(clazz = IFirebaseInnerService::class)
    var firebaseInnerService: IFirebaseInnerService? = null

    /**
     * Lazy, so ConsentManager is bound to whatever androidService.activity is on first use. That
     * first use is in gatherConsent, onGatherConsentResult or showConsentForm, and all of them
     * come after injection.
     */
    private val consentManager by lazy { createConsentManager() }

    // -----------------------------------------------------------------------------------------
    // 缓存
    // -----------------------------------------------------------------------------------------
    @Volatile
    private var adPrivacyStatus: AdPrivacyStatus? = null

    /**
     * Flips to true on the first runInit, so only that call starts the region and consent chain.
     */
    private val initStarted = AtomicBoolean(false)

    /**
     * Guarded by its own monitor. It holds the StatusForwardAwait of every caller that arrives
     * before the chain finishes, and InitAwait empties it on success or error.
     */
    private val pendingAwaits = mutableListOf<IAwait<AdPrivacyStatus>>()

    /**
     * Failure counters: queryIP, showCMP and internal. Each one is checked with isPowerOfThree
     * before an error event is sent, so only some failures are reported.
     */
    private val errorCounters = AdPrivacyCount()

    /**
     * Each listener receives the reselect action and the current personalization flag. The list is
     * guarded by its own monitor in notifyListeners, addConsentListener and removeConsentListener.
     */
    private val consentListeners = mutableListOf<(action: () -> Unit, isPersonalized: Boolean) -> Unit>()

    // -----------------------------------------------------------------------------------------
    // 初始自动注入
    // -----------------------------------------------------------------------------------------
    init {
        // Fills the @InjectSer fields. The lateinit ones throw on first read if injection did not
        // provide them.
        InjectUtil.inject(this)
    }

    // -----------------------------------------------------------------------------------------
    // 流程逻辑
    // -----------------------------------------------------------------------------------------

    fun initPrivacy(
        isAdult: Boolean?,
        isPersonalized: Boolean?
    ): ITask<AdPrivacyStatus> {
        // Runs runInit inside a task. doOnError hands failures to initFallback, which builds a
        // success task from the cached or argument-based status and logs the error.
        return Tasker.empty<Unit>()
            .hookMap { _, await ->
                runInit(isAdult, isPersonalized, await)
            }
            .doOnError {
                initFallback(isAdult, isPersonalized, it)
            }
            .toTask()
    }

    /**
     * Saves and logs any override change, then either answers at once from the cached status,
     * queues the caller, or, on the very first call, queues it and starts the region chain.
     */
    private fun runInit(
        isAdult: Boolean?,
        isPersonalized: Boolean?,
        await: IAwait<AdPrivacyStatus>
    ) {
        // Reads the previous overrides before they are overwritten below. An unset key becomes
        // null, so a first-ever non-null argument always counts as a change.
        val previousAdultOverridden = SPUtils.getInstance().contains(adultOverrideKey)
        val previousPersonalizedOverridden = SPUtils.getInstance().contains(personalizedOverrideKey)
        val previousAdult = if (previousAdultOverridden) {
            SPUtils.getInstance().getBoolean(adultOverrideKey, false)
        } else {
            null
        }
        val previousPersonalized =
            if (previousPersonalizedOverridden) SPUtils.getInstance().getBoolean(
                personalizedOverrideKey,
                false
            ) else null
        // Logs a privacy event only when a non-null argument differs from the stored override. For
        // example, stored adult true with isAdult false logs once, and a second identical call
        // logs nothing.
        if ((isAdult != null && isAdult != previousAdult) ||
            (isPersonalized != null && isPersonalized != previousPersonalized)
        ) {
            val settingTimestamp = DateUtil.getISO8601Timestamp(Date())
            AdEventDelegate.logAdPrivacyStatus(
                settingTimestamp,
                null,
                null,
                null,
                null,
                null,
                isPersonalized,
                isAdult
            )
        }
        isAdult?.let { SPUtils.getInstance().put(adultOverrideKey, it) }
        isPersonalized?.let { SPUtils.getInstance().put(personalizedOverrideKey, it) }
        // The wrapper notifies consent listeners after forwarding, so every caller's completion
        // also re-announces the status to listeners.
        val statusAwait = StatusForwardAwait(await)
        val started = initStarted.getAndSet(true)
        if (started) {
            // Init has already finished. The caller gets a copy with its own non-null arguments
            // laid over the cached status, and adPrivacyStatus itself is left unchanged.
            val status = adPrivacyStatus
            if (status != null) {
                statusAwait.onSuccess(
                    status.copy(
                        isAdult = if (isAdult == null) status.isAdult else isAdult,
                        isPersonalized = if (isPersonalized == null) status.isPersonalized else isPersonalized
                    )
                )
            } else {
                // The status is checked again under the lock. InitAwait sets adPrivacyStatus
                // before it drains pendingAwaits, so a caller either sees the result here or is
                // queued before the drain, and is never missed.
                val late = synchronized(pendingAwaits) {
                    adPrivacyStatus.also { if (it == null) pendingAwaits.add(statusAwait) }
                }
                if (late != null) statusAwait.onSuccess(late)
            }
            return
        }
        // The first caller queues itself like everyone else, and InitAwait then completes it from
        // pendingAwaits.
        synchronized(pendingAwaits) { pendingAwaits.add(statusAwait) }
        (
            if (deviceService.isChineseMainland())
                defaultStatusTask()
            else
                initTask()
            ).await(
            InitAwait(
                isAdult,
                isPersonalized
            )
        )
    }

    private fun createConsentManager() = ConsentManager.getInstance(androidService.activity)

    /**
     * The default status has no region, so listeners get nothing from it unless the class's
     * defaults set reselectConsent.
     */
    private fun defaultStatusTask(): ITask<AdPrivacyStatus> {
        return Tasker.just(AdPrivacyStatus()).toTask()
    }

    /**
     * The steps run strictly in order. The region is looked up, third-party consent is set for
     * non-GDPR countries, stored overrides are applied, GDPR consent is gathered, and then
     * personalization is resolved. A non-null isPersonalized makes each later step pass the status
     * through.
     */
    private fun initTask(): ITask<AdPrivacyStatus> {
        return Tasker
            .from(queryRegionTask())
            .map { status ->
                prepareActivityForConsent(status)
            }
            .hookMap { status, await ->
                loadOverrides(status, await)
            }
            // region
            .hookMap { status, await ->
                applyStatusGate(status, await)
            }
            // personalized
            .hookMap { status, await ->
                resolvePrivacyStatus(status, await)
            }
            .toTask()
    }

    /**
     * A failed request or parse goes to retryWhen. If that also gives up, doOnError swaps in the
     * cached region, so this task ends with a status even when offline.
     */
    private fun queryRegionTask(): ITask<AdPrivacyStatus> {
        return Tasker
            .empty<Unit>()
            .taskMap { requestIpRegion(it) }
            .map { parseIpRegion(it) }
            .retryWhen { e, count -> retryIpQuery(e, count) }
            .doOnError { fallbackIpStatus(it) }
            .toTask()
    }

    /**
     * Shows the UMP consent flow only when personalization is still undecided and the country is
     * marked true in gdprCountries. An unknown country or an existing decision passes straight
     * through.
     */
    private fun applyStatusGate(status: AdPrivacyStatus, await: IAwait<AdPrivacyStatus>) {
        if (status.isPersonalized != null) {
            await.onSuccess(status)
            return
        }
        val countryCode = status.countryCode
        if (countryCode == null) {
            await.onSuccess(status)
            return
        }
        if (gdprCountries[countryCode] == true) {
            // For GDPR countries, the later reselect action reopens the UMP privacy options form
            // instead of the app's own dialog.
            val reselectConsent = { runConsentFormOnUi(status) }
            androidService.activity.runOnUiThread {
                gatherConsent(reselectConsent, status, await)
            }
            return
        }
        await.onSuccess(status)
    }

    /**
     * For a known country not marked in gdprCountries, Adjust and Firebase are told GDPR does not
     * apply, with consent granted. GDPR countries and an unknown country are left for the consent
     * steps.
     */
    private fun prepareActivityForConsent(status: AdPrivacyStatus): AdPrivacyStatus {
        val countryCode = status.countryCode
        if (countryCode != null && gdprCountries[countryCode] != true) {
            updateThirdConsent(androidService.activity, 0)
        }
        return status
    }

    private fun resolvePrivacyStatus(status: AdPrivacyStatus, await: IAwait<AdPrivacyStatus>) {
        // Uses the reselect action from the GDPR step if it set one, and otherwise the app's own
        // dialog.
        val reselectConsent = status.reselectConsent ?: { showPrivacyOptionsOnUi(status) }
        if (status.isPersonalized != null) {
            await.onSuccess(status)
            return
        }
        // A null or false isAdult forces personalization off without asking. For example, isAdult
        // null gives isIpCanQueryAd false, so the copy has isPersonalized false.
        val isIpCanQueryAd = if (status.isAdult != true) false else null
        if (isIpCanQueryAd != null) {
            await.onSuccess(status.copy(isPersonalized = false))
            return
        }
        // An earlier dialog answer is reused and made reselectable, so the dialog is shown only
        // once per install unless it is reselected.
        if (SPUtils.getInstance().contains(personalizedKey)) {
            val isPersonalized = SPUtils.getInstance().getBoolean(personalizedKey, false)
            await.onSuccess(
                status.copy(
                    isPersonalized = isPersonalized,
                    reselectConsent = reselectConsent
                )
            )
            return
        }
        val countryCode = status.countryCode
        val provinceCode = status.provinceCode
        // With no region at all, for instance after a failed lookup on first launch, the status is
        // passed on with personalization left null.
        if (countryCode == null && provinceCode == null) {
            await.onSuccess(status)
            return
        }
        val isEmptyRegion = if (countryCode != null) emptyRegions[countryCode] else null
        val isUsState = if (provinceCode != null) usStateRegions[provinceCode] else null
        // Personalization is on unless the country is marked in emptyRegions or the province in
        // usStateRegions. For example, a country missing from emptyRegions and a null province
        // give true, while a province marked true in usStateRegions leads to the dialog.
        val isPersonalized = if (isEmptyRegion != true && isUsState != true) true else null
        if (isPersonalized != null) {
            await.onSuccess(status.copy(isPersonalized = isPersonalized))
            return
        }
        // The dialog must be created on the UI thread. The chain stays suspended until
        // PersonalizationUpdateAwait completes it.
        androidService.activity.runOnUiThread {
            requestPersonalizedConsent(await, status, reselectConsent)
        }
    }

    private fun requestPersonalizedConsent(
        await: IAwait<AdPrivacyStatus>,
        status: AdPrivacyStatus,
        reselectConsent: () -> Unit
    ) {
        AdPrivacyDialog
            .createConsentTask(androidService.activity)
            .await(
                PersonalizationUpdateAwait(
                    await,
                    status,
                    reselectConsent
                )
            )
    }

    /**
     * The default argument reads gdprApplies from TcfConsentReader, and the caller in
     * prepareActivityForConsent passes 0 explicitly. Any other value, including null, is only
     * logged, and neither service is changed.
     */
    private fun updateThirdConsent(
        context: Context,
        gdprApplies: Int? = TcfConsentReader.getGdprApplies(context)
    ) {
        Agl.d("AdPrivacy.updateThirdConsent: gdprApplies = $gdprApplies")
        when (gdprApplies) {
            0 -> {
                adjustInnerService?.setGoogleDma(false, true, true)
                firebaseInnerService?.setConsent(true, true)
            }
            // With GDPR applying, the DMA consent needs both the ad-purpose consents and the
            // vendor consent. Firebase gets that DMA value and, separately, the
            // ads-personalization consent.
            1 -> {
                TcfConsentReader.let {
                    val dmaConsent = it.hasAdPurposeConsents(context) && it.hasVendorConsent(context)
                    val personalizationConsent = it.hasAdsPersonalizationConsents(context)
                    adjustInnerService?.setGoogleDma(true, dmaConsent, dmaConsent)
                    firebaseInnerService?.setConsent(dmaConsent, personalizationConsent)
                }
            }
            else -> Agl.e("AdPrivacy.updateThirdConsent: Unknown gdprApplies status: $gdprApplies")
        }
    }

    private fun requestIpRegion(unit: Unit): ITask<IBaseGatewayService.GatewayRespondInfo> {
        val info = IBaseGatewayService.GatewayRequestInfo().apply {
            // The service path depends on whether the gateway has an authorization token. A blank
            // token selects the hyphenated name.
            servicePath = if (gatewayInnerService.authorizationToken.isBlank()) "ip-search" else "ip_search"
            httpPath = "ipSearch/FindProvince"
        }
        return gatewayService.distribute(info)
    }

    /**
     * Each field is cached as soon as it is read. A body without data.ip_info makes the chained
     * fastjson getJSONObject call throw, which sends the chain to retryWhen.
     */
    private fun parseIpRegion(info: IBaseGatewayService.GatewayRespondInfo): AdPrivacyStatus {
        val body = JSON.parseObject(info.body)
        val ipInfo = body.getJSONObject("data").getJSONObject("ip_info")
        val ip = ipInfo.getString("ip").also { SPUtils.getInstance().put(ipKey, it) }
        val countryCode = ipInfo.getString("country_code").apply {
            SPUtils.getInstance().put(ipCountryCodeKey, this)
        }
        val provinceCode = ipInfo.getString("province_code").apply {
            SPUtils.getInstance().put(ipProvinceCodeKey, this)
        }
        val status = AdPrivacyStatus(
            ip = ip,
            countryCode = countryCode,
            provinceCode = provinceCode
        )
        Agl.d("AdPrivacy.queryIpRegion: onSuccess, status = $status")
        return status
    }

    /**
     * Once count is above zero, an error task is returned and the failure passes on to doOnError.
     * While count is zero, a Unit success is returned instead.
     */
    private fun retryIpQuery(e: Throwable, count: Int): ITask<Unit> {
        Agl.e("AdPrivacy.queryIpRegion: retryWhen, e = ${e.message}, count = $count")
        return if (count > 0) {
            Tasker.error(e)
        } else {
            Tasker.success(Unit)
        }
    }

    /**
     * Builds the status from the cached region, where any field may be null if no lookup has ever
     * worked, and reports the failure only for counts that pass isPowerOfThree.
     */
    private fun fallbackIpStatus(e: Throwable): ITask<AdPrivacyStatus> {
        val ip = SPUtils.getInstance().getString(ipKey, null)
        val countryCode = SPUtils.getInstance().getString(ipCountryCodeKey, null)
        val provinceCode = SPUtils.getInstance().getString(ipProvinceCodeKey, null)
        val count = errorCounters.queryIP.incrementAndGet()
        if (count.isPowerOfThree()) {
            AdEventDelegate.logAdConsentSelectError(
                func = "queryIpRegion",
                times = count,
                exception = e
            )
        }
        val status = AdPrivacyStatus(
            ip = ip,
            countryCode = countryCode,
            provinceCode = provinceCode
        )
        Agl.e("AdPrivacy.queryIpRegion: doOnError, status = $status")
        return Tasker.success(status)
    }

    /**
     * The stored overrides replace the looked-up flags. For example, a stored personalized
     * override of false sets isPersonalized false, and both the GDPR gate and the dialog are then
     * skipped.
     */
    private fun loadOverrides(
        status: AdPrivacyStatus,
        await: IAwait<AdPrivacyStatus>
    ) {
        val previousAdultOverridden = SPUtils.getInstance().contains(adultOverrideKey)
        val previousPersonalizedOverridden = SPUtils.getInstance().contains(personalizedOverrideKey)
        val previousAdult = if (previousAdultOverridden) {
            SPUtils.getInstance().getBoolean(adultOverrideKey, false)
        } else {
            null
        }
        val previousPersonalized =
            if (previousPersonalizedOverridden) SPUtils.getInstance().getBoolean(
                personalizedOverrideKey,
                false
            ) else null
        await.onSuccess(
            status.copy(
                isAdult = previousAdult ?: status.isAdult,
                isPersonalized = previousPersonalized ?: status.isPersonalized
            )
        )
    }

    /**
     * Does nothing without a reselect action. Otherwise each listener is called while the lock is
     * held, with a null isPersonalized reported as false.
     */
    private fun AdPrivacyStatus.notifyListeners() {
        synchronized(consentListeners) {
            val action = this.reselectConsent
            if (action != null) {
                consentListeners.forEach { listener ->
                    listener(action, this.isPersonalized ?: false)
                }
            }
        }
    }

    private fun runConsentFormOnUi(status: AdPrivacyStatus) {
        androidService.activity.runOnUiThread {
            showConsentForm(status)
        }
    }

    /**
     * The UMP form's dismissal, with or without an error, goes to onPrivacyOptionsDismissed.
     */
    private fun showConsentForm(status: AdPrivacyStatus) {
        val formConsumer = ConsentForm.OnConsentFormDismissedListener { formError ->
            onPrivacyOptionsDismissed(status, formError)
        }
        consentManager.showPrivacyOptions(androidService.activity, formConsumer)
    }

    private fun showPrivacyOptionsOnUi(status: AdPrivacyStatus) {
        androidService.activity.runOnUiThread {
            showPrivacyOptions(status)
        }
    }
    /**
     * The app's own dialog, used for reselection after init. Its result is saved and broadcast by
     * PersonalizationLogAwait, not fed back into any pending task.
     */
    private fun showPrivacyOptions(status: AdPrivacyStatus) {
        AdPrivacyDialog
            .createConsentTask(androidService.activity)
            .await(
                PersonalizationLogAwait(status)
            )
    }

    /**
     * Runs even when the form reports an error. Adjust and Firebase are refreshed and the cached
     * status is updated from TcfConsentReader's current consent, then listeners are notified and
     * the consent string is logged.
     */
    private fun onPrivacyOptionsDismissed(status: AdPrivacyStatus, formError: FormError?) {
        if (formError != null) {
            Agl.e("AdPrivacy.showPrivacyOptionsForm error = ${formError.errorCode} (${formError.message})")
            val count = errorCounters.showCMP.incrementAndGet()
            if (count.isPowerOfThree()) {
                AdEventDelegate.logAdConsentSelectError(
                    func = "showPrivacyOptionsForm",
                    times = count,
                    errorCode = formError.errorCode,
                    errorMessage = formError.message
                )
            }
        }
        updateThirdConsent(androidService.activity)
        // This only changes an existing cached status. If init has not stored one yet, nothing is
        // updated or notified.
        adPrivacyStatus = adPrivacyStatus?.copy(
            isPersonalized = TcfConsentReader.hasAllRequiredConsents(androidService.activity)
        )
        adPrivacyStatus?.notifyListeners()
        val settingTimestamp = DateUtil.getISO8601Timestamp(Date())
        val ip = status.ip
        val countryCode = status.countryCode
        val provinceCode = status.provinceCode
        val tc = TcfConsentReader.getConsentString(androidService.activity)
        AdEventDelegate.logAdPrivacyStatus(
            settingTimestamp,
            ip,
            countryCode,
            provinceCode,
            null,
            null,
            null,
            null,
            null,
            tc
        )
    }

    /**
     * Must run on the UI thread, as applyStatusGate arranges. The pending chain step completes
     * only in onGatherConsentResult.
     */
    private fun gatherConsent(
        reselectConsent: () -> Unit,
        status: AdPrivacyStatus,
        await: IAwait<AdPrivacyStatus>
    ) {
        consentManager.requestConsent(
            activity = androidService.activity,
            onConsentGatheringCompleteListener = { formError -> onGatherConsentResult(reselectConsent, status, await, formError) }
        )
    }

    /**
     * A form error is counted and maybe reported, but the chain still continues, with
     * personalization taken from whatever consent TcfConsentReader holds.
     */
    private fun onGatherConsentResult(
        reselectConsent: () -> Unit,
        status: AdPrivacyStatus,
        await: IAwait<AdPrivacyStatus>,
        formError: FormError?
    ) {
        if (formError != null) {
            Agl.e("AdPrivacy.gatherConsent error = ${formError.errorCode} (${formError.message})")
            val count = errorCounters.showCMP.incrementAndGet()
            if (count.isPowerOfThree()) {
                AdEventDelegate.logAdConsentSelectError(
                    func = "gatherConsent",
                    times = count,
                    errorCode = formError.errorCode,
                    errorMessage = formError.message
                )
            }
        }
        // Adjust and Firebase are updated first, and the personalization flag is read afterwards
        // from the same consent data.
        val finalPersonalized = updateThirdConsent(androidService.activity).run {
            TcfConsentReader.hasAllRequiredConsents(androidService.activity)
        }
        // The UMP form is offered for reselection only when the consent manager says privacy
        // options are required. Otherwise the status keeps the reselect action it already had.
        val finalReselect = if (consentManager.isPrivacyOptionsRequired) reselectConsent else status.reselectConsent
        await.onSuccess(
            status.copy(
                isPersonalized = finalPersonalized,
                reselectConsent = finalReselect
            )
        )
        // This event is logged after the chain has been resumed, so it does not delay the result.
        val settingTimestamp = DateUtil.getISO8601Timestamp(Date())
        val ip = status.ip
        val countryCode = status.countryCode
        val provinceCode = status.provinceCode
        val tc = TcfConsentReader.getConsentString(androidService.activity)
        AdEventDelegate.logAdPrivacyStatus(
            settingTimestamp,
            ip,
            countryCode,
            provinceCode,
            null,
            null,
            null,
            null,
            tc
        )
    }

    /**
     * The returned Action0 removes this listener. When a status with a reselect action already
     * exists, the listener is also called once, inside the lock.
     */
    fun addConsentListener(listener: (action: () -> Unit, isPersonalized: Boolean) -> Unit): Action0 {
        synchronized(consentListeners) {
            consentListeners.add(listener)
            // a listener added after init is told the current state at once
            adPrivacyStatus?.also {
                it.reselectConsent?.let {
                    action ->
                    listener(action, adPrivacyStatus?.isPersonalized == true)
                }
            }
        }
        return Action0 {
            removeConsentListener(listener)
        }
    }

    private fun removeConsentListener(listener: (action: () -> Unit, isPersonalized: Boolean) -> Unit) {
        synchronized(consentListeners) {
            consentListeners.remove(listener)
        }
    }

    /* -------------------------------------------------------------------------------------------*/
    // 基础接口类
    /* -------------------------------------------------------------------------------------------*/

    private class PersonalizationUpdateAwait(
        private val await: IAwait<AdPrivacyStatus>,
        private val status: AdPrivacyStatus,
        private val reselectConsent: () -> Unit
    ) : Tasker.StubAwait<Boolean>() {

        /**
         * Resumes the suspended chain with the dialog answer, or with its error, after saving the
         * answer and its time so later launches reuse it.
         */
        override fun onError(e: Throwable) {
            await.onError(e)
        }

        override fun onSuccess(isPersonalized: Boolean) {
            SPUtils.getInstance().put(personalizedKey, isPersonalized)
            SPUtils.getInstance().put(personalizedTimeKey, System.currentTimeMillis())
            await.onSuccess(status.copy(
                isPersonalized = isPersonalized,
                reselectConsent = reselectConsent
            ))
            val settingTimestamp = DateUtil.getISO8601Timestamp(Date())
            AdEventDelegate.logAdPrivacyStatus(
                settingTimestamp,
                status.ip,
                status.countryCode,
                status.provinceCode,
                isPersonalized
            )
        }
    }

    /**
     * Handles a reselection through the dialog outside the init chain. Errors are only printed,
     * and the cached status and listeners are left as they were.
     */
    private class PersonalizationLogAwait(
        private val status: AdPrivacyStatus
    ) : Tasker.StubAwait<Boolean>() {

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onSuccess(isPersonalized: Boolean) {
            SPUtils.getInstance().put(personalizedKey, isPersonalized)
            SPUtils.getInstance().put(personalizedTimeKey, System.currentTimeMillis())
            // The new choice updates the cached status only if one exists, and listeners are
            // notified from that updated copy.
            adPrivacyStatus = adPrivacyStatus?.copy(
                isPersonalized = isPersonalized
            )
            AdPrivacy.adPrivacyStatus?.notifyListeners()
            val settingTimestamp = DateUtil.getISO8601Timestamp(Date())
            AdEventDelegate.logAdPrivacyStatus(
                settingTimestamp,
                status.ip,
                status.countryCode,
                status.provinceCode,
                null,
                isPersonalized
            )
        }
    }

    /**
     * Wraps each initPrivacy caller's await, so completing it also notifies the consent listeners.
     */
    private class StatusForwardAwait(
        private val await: IAwait<AdPrivacyStatus>,
    ) : Tasker.StubAwait<AdPrivacyStatus>() {

        override fun onError(e: Throwable) {
            await.onError(e)
        }

        override fun onSuccess(status: AdPrivacyStatus) {
            await.onSuccess(status)
            status.notifyListeners()
        }
    }

    /**
     * Completes the first run of the chain. It keeps the outcome in adPrivacyStatus and completes
     * every queued caller under the pendingAwaits lock.
     */
    private class InitAwait(
        private val isAdult: Boolean?,
        private val isPersonalized: Boolean?
    ) : Tasker.StubAwait<AdPrivacyStatus>() {

        override fun onError(e: Throwable) {
            Agl.e { Tuple2("AdPrivacy.init: onError, e = ${ Log.getStackTraceString(e) }", arrayOf<Any>()) }
            // On failure, a status built from the first caller's two arguments is cached, so later
            // callers get it, but all queued callers receive the error.
            AdPrivacy.adPrivacyStatus = AdPrivacyStatus(isAdult, isPersonalized)
            synchronized(pendingAwaits) {
                pendingAwaits.forEach { it.onError(e) }
                pendingAwaits.clear()
            }
        }

        override fun onSuccess(privacyStatus: AdPrivacyStatus) {
            Agl.d("AdPrivacy.init: onSuccess, privacyStatus = $privacyStatus")
            // The status is stored before pendingAwaits is drained, which the re-check in runInit
            // depends on.
            AdPrivacy.adPrivacyStatus = privacyStatus
            AdEventDelegate.logAdConsentSelectResult(
                ip = privacyStatus.ip,
                countryCode = privacyStatus.countryCode,
                provinceCode = privacyStatus.provinceCode,
                isAdult = privacyStatus.isAdult,
                isPersonalized = privacyStatus.isPersonalized
            )
            synchronized(pendingAwaits) {
                pendingAwaits.forEach { it.onSuccess(privacyStatus) }
                pendingAwaits.clear()
            }
        }
    }

    /**
     * Prefers the cached status. Otherwise it builds one from the arguments, filling each null
     * from the AdPrivacyStatus() defaults, so the caller still gets a status.
     */
    private fun initFallback(isAdult: Boolean?, isPersonalized: Boolean?, e: Throwable): ITask<AdPrivacyStatus> {
        val defaultStatus = AdPrivacyStatus()
        val finalStatus = adPrivacyStatus ?: AdPrivacyStatus(
            isAdult ?: defaultStatus.isAdult,
            isPersonalized ?: defaultStatus.isPersonalized
        )
        Agl.e("AdPrivacy.init: doOnError, status = $finalStatus")
        val internalErrorCount = errorCounters.internal.incrementAndGet()
        if (internalErrorCount.isPowerOfThree()) {
            AdEventDelegate.logAdConsentSelectError(
                func = "init",
                times = internalErrorCount,
                exception = e
            )
        }
        return Tasker.success(finalStatus)
    }
}
