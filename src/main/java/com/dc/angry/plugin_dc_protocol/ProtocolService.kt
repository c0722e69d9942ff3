/*
 * Fetches per-language agreement documents (user agreement, privacy policy, personal checklist,
 * third-party list) through the gateway, caches them in a local database, and drives the consent
 * dialogs that AgreementSdk shows. showHomePage decides from a preference flag and the stored row
 * whether the user has already accepted. If so, it resolves at once; if not, it shows the home
 * page and completes its task from the agree or refuse callback. requestProtocol reads the cached
 * version, getProtocolFromServer posts the query, and addProtocolToDatabase stores the answer,
 * also copying it into rows that share the same response language. onServiceLoad has to hand over
 * the config before the application-create handler in onServiceStart runs, because that handler
 * dereferences config with a non-null assertion.
 */
package com.dc.angry.plugin_dc_protocol

import android.app.Activity
import android.content.res.Configuration
import android.os.LocaleList
import android.text.TextUtils
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.dispatch.DispatchHelp
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IBigDataMonitorService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.external.IProtocolService
import com.dc.angry.api.service.external.IProtocolService.ProtocolShowResult
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IProtocolInnerService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.apt.ano.ServiceProviders
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.ex.DcEx
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_dc_protocol.bean.ProtocolConfig
import com.dc.angry.plugin_dc_protocol.bean.ProtocolNewBean
import com.dc.angry.plugin_dc_protocol.bean.UserAgreementBean
import com.dc.angry.plugin_dc_protocol.db.AppDatabase
import com.dc.angry.plugin_dc_protocol.impl.IPrivacyListener
import com.dc.angry.utils.common.AppUtils
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.sp.PreferManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * Registers this class as the provider of both the external and the inner protocol interface.
 */
@ServiceProviders(
    ServiceProvider(IProtocolService::class),
    ServiceProvider(IProtocolInnerService::class))
class ProtocolService: IProtocolService, IProtocolInnerService, IServiceLifecycle<ProtocolConfig> {

    companion object {
        const val USER_AGREEMENT = "user_agreement"
        const val PRIVACY_POLICY = "privacy_policy"
        const val PERSONAL_CHECKLIST = "personal_checklist"
        const val THIRD_PARTY_LIST = "third_party_checklist"
        /**
         * Preference key of the older consent flag. showHomePage reads it, migrates the older rows
         * into the new table, and then sets the flag back to false, so the migration happens once.
         */
        const val IS_AGREE_TO_THE_AGREEMENT = "is_agree_to_the_agreement"
        /**
         * Server response code that getProtocolFromServer turns into a bean whose errorInfo is
         * PROTOCOL_NOT_NEED_UPDATE, with nothing written to the database.
         */
        const val PRIVACY_NOT_UPDATE_RESPONSE_CODE = 207
        /**
         * Only with this code does the body get parsed as a UserAgreementBean and stored.
         */
        const val REQUEST_SUCCESS = 0

        //协议服务器
        const val GET_AGREEMENT_SERVER = "dc-update"
        const val GET_AGREEMENT_PATH = "sdk/document/query"

        /**
         * Marker placed in errorInfo when the server reports that the stored version is current.
         */
        const val PROTOCOL_NOT_NEED_UPDATE = "protocol_not_need_update"
    }

    /**
     * Injected services. Reading any of them before injection throws
     * UninitializedPropertyAccessException, so lifecycle callbacks and show methods rely on
     * injection finishing first.
     */
    lateinit var mAndroidService: IAndroidService
    lateinit var mDeviceInnerService: IDeviceInnerService
    lateinit var mInnerService: IPackageInnerService
    lateinit var mPackageService: IPackageService
    lateinit var mGatewayService: IGatewayService
    lateinit var mBigDataMonitorService: IBigDataMonitorService
    lateinit var mPackageInnerService: IPackageInnerService
    lateinit var mDeviceService: IDeviceService

    /**
     * Stays null until onServiceLoad. Every use except the application-create handler tolerates
     * null through safe calls or explicit checks.
     */
    private var config: ProtocolConfig? = null
    /**
     * Captured once when the application is created. The resume handler compares it with
     * Configuration.ORIENTATION_LANDSCAPE.
     */
    private var screenOrientation: Int = 0
    /**
     * Last known privacy text. An empty value makes the home-page callback fetch the document
     * through showProtocolToType instead of showing cached text.
     */
    private var privacyPolicyContent: String? = ""
    /**
     * Same role as privacyPolicyContent, but for the user agreement.
     */
    private var userAgreementContent: String? = ""

    /**
     * Holds the callbacks that notifyListener invokes. Duplicates are kept, so an action
     * registered twice is called twice.
     */
    private val actionList = ArrayList<Action1<Int>>()

    /**
     * Synchronized because updateAgreementFlag starts two sub-thread requests that can both reach
     * this method and read-modify-write the same language row. It loads or creates the row for the
     * requested language and copies the document into the fields that match docType. It then
     * stores the row under the requested language, and also under the server's response language
     * when the two differ or the language is "en".
     */
    @Synchronized
    private fun addProtocolToDatabase(document: UserAgreementBean.DataEntity?, language: String, docType: String, lastVersion: String?): ProtocolNewBean {
        // Holds the stored pending-update flag, so a later fetch cannot reset an update the user
        // has not yet seen.
        var isUpdate = false
        var downloadBean = AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(language)
        if (downloadBean == null) {
            downloadBean = ProtocolNewBean()
            downloadBean.language = language
        } else {
            isUpdate = downloadBean.isIs_update
        }
        // With no document, the existing or freshly built row is returned without being saved.
        if (document == null) {
            return downloadBean
        }
        // protocolContent is overwritten whatever the docType, so it holds whichever document was
        // stored last.
        downloadBean.protocolContent = document.content
        var language_code = document.language_code

        // An empty response language falls back to the requested one, which sends the row down the
        // same-language branch below (unless the language is "en").
        if (TextUtils.isEmpty(language_code)) {
            language_code = language
        }
        if (PRIVACY_POLICY == docType) {
            privacyPolicyContent = document.content
            downloadBean.private_content = document.content
            downloadBean.private_version = document.version_number
            downloadBean.private_response_language = language_code
        } else if (USER_AGREEMENT == docType) {
            userAgreementContent = document.content
            downloadBean.user_content = document.content
            downloadBean.user_version = document.version_number
            downloadBean.user_response_language = language_code
        } else if (PERSONAL_CHECKLIST == docType) {
            downloadBean.personal_content = document.content
        } else if (THIRD_PARTY_LIST == docType) {
            downloadBean.third_content = document.content
        }
        //判断条件相等 走自己的协议
        if (language == language_code && language != "en") {
            // The update flag is computed only when no update is already pending and a previous
            // version was known. Example: lastVersion "3" and document version "4" give true; "4"
            // and "4" give false. On a first download lastVersion is "", so the flag is left as it
            // was.
            if (!isUpdate && !TextUtils.isEmpty(lastVersion)) {
                downloadBean.setIs_update(lastVersion != document.version_number)
            }
            AppDatabase.getInstance()!!.agreementNewDao.insert(downloadBean)
        } else {
            //机型 和 英文 转向英文国家
            var findBean: ProtocolNewBean? = AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(language_code)
            // No row exists yet for the response language. Example: request "fr-CA", response
            // "en". The bean is saved as "fr-CA", relabeled "en", and saved again. It returns here
            // without computing is_update and without updating sibling rows.
            if (findBean == null) {
                AppDatabase.getInstance()!!.agreementNewDao.insert(downloadBean)

                downloadBean.language = language_code
                AppDatabase.getInstance()!!.agreementNewDao.insert(downloadBean)
                return downloadBean
            } else {
                // Same version comparison as in the same-language branch, applied before the row
                // is written under both languages.
                if (!isUpdate && !TextUtils.isEmpty(lastVersion)) {
                    downloadBean.setIs_update(lastVersion != document.version_number)
                }
                AppDatabase.getInstance()!!.agreementNewDao.insert(downloadBean)

                downloadBean.language = language_code
                AppDatabase.getInstance()!!.agreementNewDao.insert(downloadBean)
            }
            //修改相关机型的协议内容
            var responseList: MutableList<ProtocolNewBean>? = null
            if (PRIVACY_POLICY == docType) {
                responseList = AppDatabase.getInstance()!!.agreementNewDao.getPrivateResponseProtocolData(language_code)
            } else if (USER_AGREEMENT == docType) {
                responseList = AppDatabase.getInstance()!!.agreementNewDao.getUserResponseProtocolData(language_code)
            }
            if (responseList == null || responseList.isEmpty()) {
                return downloadBean
            }
            // Each row whose response language for this docType equals the server's language
            // receives the new content, version and the computed update flag. This keeps every
            // language that falls back to the same text consistent.
            for (bean in responseList) {
                if (PRIVACY_POLICY == docType) {
                    bean.setPrivate_content(document.content)
                    bean.setPrivate_version(document.version_number)
                    bean.setIs_update(downloadBean.isIs_update)
                } else {
                    bean.setUser_content(document.content)
                    bean.setUser_version(document.version_number)
                    bean.setIs_update(downloadBean.isIs_update)
                }

                // Rows whose own language is "en" get both response languages forced to "en", so
                // they stay linked to English updates for both document types.
                if (bean.getLanguage() == "en") {
                    bean.setUser_response_language("en")
                    bean.setPrivate_response_language("en")
                }
            }

            // The modified sibling rows are written back in one batch after the loop.
            AppDatabase.getInstance()!!.agreementNewDao.updateProtocolData(responseList)
        }

        return downloadBean
    }

    /**
     * Resolution order: mainland devices always use "zh-cn". Otherwise the engine language is
     * used, and when that is empty, the first system locale in the form language-country. Example:
     * language "fr" and country "CA" give "fr-CA"; with no country the result is just "fr". The
     * result is "" only if every source is empty.
     */
    internal val language: String
        get() {
            if (mDeviceInnerService.isChineseMainland) {
                return "zh-cn"
            }
            var language: String? = mInnerService.engineLanguage
            if (TextUtils.isEmpty(language)) {
                val sysLocale = LocaleList.getDefault()[0]
                val languageSb = StringBuilder(sysLocale.language)
                if (!TextUtils.isEmpty(sysLocale.country)) {
                    languageSb.append("-").append(sysLocale.country)
                }
                language = languageSb.toString()
            }
            return if (TextUtils.isEmpty(language)) "" else language!!
        }

    /**
     * Posts the document query through the gateway and maps the outcome to a ProtocolNewBean. Each
     * branch below resolves the task successfully, and failures are described in errorInfo with
     * language set to the requested language. Callers therefore check errorInfo and stored content
     * rather than task errors.
     */
    private fun getProtocolFromServer(language: String, docType: String, lastVersion: String): ITask<ProtocolNewBean> {
        val requestBean = JSONObject()
        requestBean["language_code"] = language
        // An empty version (a first request, or any personal or third-party list request) asks for
        // the document without a version to compare against.
        requestBean["version_number"] = lastVersion
        requestBean["doc_type"] = docType
        requestBean["publisher"] = config?.publisher
        // Comes from getGameId, which reads the package service.
        requestBean["game"] = gameId

        val info = IBaseGatewayService.GatewayRequestInfo().apply {
            this.servicePath = GET_AGREEMENT_SERVER
            this.httpPath = GET_AGREEMENT_PATH
            setBody(requestBean.toJSONString())
        }
        return mGatewayService.distribute(info).let { Tasker.from(it) }
            .taskMap {
                // The body is parsed loosely first, so the code and info can be read before
                // committing to the typed UserAgreementBean shape.
                val baseResponseBean = JSON.parseObject(it.body)
                val info = baseResponseBean.getString("info")
                val integer = baseResponseBean.getInteger("code")
                // A missing code is treated like an unknown code: the server's info text becomes
                // the error.
                if (integer == null) {
                    val bean = ProtocolNewBean()
                    bean.errorInfo = info
                    bean.language = language
                    return@taskMap Tasker.success(bean)
                }
                when (integer.toInt()) {
                    PRIVACY_NOT_UPDATE_RESPONSE_CODE -> {
                        val bean = ProtocolNewBean()
                        bean.errorInfo = PROTOCOL_NOT_NEED_UPDATE
                        bean.language = language
                        return@taskMap Tasker.success(bean)
                    }
                    REQUEST_SUCCESS -> {
                        // The body is parsed a second time, now into the typed bean, to reach its
                        // data entry.
                        val bean = JSON.parseObject(it.body, UserAgreementBean::class.java)
                        val data = bean?.data
                        if (data == null) {
                            val beanError = ProtocolNewBean()
                            beanError.errorInfo = "data parse error body:" + it.body
                            beanError.language = language
                            return@taskMap Tasker.success(beanError)
                        }
                        // This is the only branch that writes to the database. The returned bean
                        // may carry the response language rather than the requested one when
                        // addProtocolToDatabase relabeled it.
                        return@taskMap Tasker.success(
                            addProtocolToDatabase(data, language, docType, lastVersion)
                        )
                    }
                    else -> {
                        val bean = ProtocolNewBean()
                        bean.errorInfo = info
                        bean.language = language
                        return@taskMap Tasker.success(bean)
                    }
                }
            }.doOnError {
                val bean = ProtocolNewBean()
                bean.language = language
                if (it is IBaseGatewayService.GatewayEx) {
                    bean.errorInfo =
                        mAndroidService.activity.resources.getString(com.dc.angry.api.R.string.dc_protocol_third_server_error) + "(" + it.getCode() + "," + it.pluginCode + ")"
                } else {
                    bean.errorInfo =
                        mAndroidService.activity.resources.getString(com.dc.angry.api.R.string.dc_protocol_third_server_error)
                }
                return@doOnError Tasker.success(bean)
            }.toTask()
    }

    /**
     * 跳转到系统浏览器
     */
    internal fun jumpToSystemBrowserApp(activity: Activity?, url: String?) {
        // Hands the URL to AgreementSdk's out-link viewer for the given activity.
        AgreementSdk.getInstance()
                .showThirdPartyListForOutLink(activity, url)
    }

    /**
     * Called in this class with 1 when the user agrees and 2 when the user refuses on either home
     * page.
     */
    internal fun notifyListener(i: Int) {
        actionList.forEach { it.call(i) }
    }

    /**
     * Captures the language at call time. The database read and the request run only when the
     * returned task executes. For the user agreement and the privacy policy, it sends the stored
     * version so the server can answer 207 when nothing changed. Other types, or a missing row,
     * send "".
     */
    private fun requestProtocol(docType: String): Tasker<ProtocolNewBean> {
        val language = this.language
        return Tasker.empty<Unit>().taskMap {
            val protocolNewBean = AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(language)
            return@taskMap if (protocolNewBean == null) {
                getProtocolFromServer(language, docType, "")
            } else {
                var version = ""
                if (USER_AGREEMENT == docType) {
                    if (!TextUtils.isEmpty(protocolNewBean.user_version)) {
                        version = protocolNewBean.user_version
                    }
                } else if (PRIVACY_POLICY == docType) {
                    if (!TextUtils.isEmpty(protocolNewBean.private_version)) {
                        version = protocolNewBean.private_version
                    }
                }

                getProtocolFromServer(language, docType, version)
            }
        }
    }

    override fun getGameId(): String {
        return mPackageService.gameId
    }

    /**
     * Returns "" both when config is not loaded and when its publisher is empty, never null.
     */
    override fun getPublisher(): String {
        return if (config != null) {
            if (!TextUtils.isEmpty(config!!.publisher)) {
                config!!.publisher
            } else ""
        } else ""
    }

    /**
     * The database has to be initialised in the application-create handler before any DAO call.
     * Each AppDatabase.getInstance()!! in this class relies on that order.
     */
    override fun onServiceStart() {
        mAndroidService.lifeCycle.onApplicationCreate.subscribe {
            AppDatabase.initApplication(Utils.getApp())
            screenOrientation = mPackageInnerService.screenOrientation
            AgreementSdk.init(
                Utils.getApp(),
                mInnerService.engineLanguage,
                mDeviceInnerService.isChineseMainland,
                config!!.isHideRejectBtn,
                screenOrientation
            )
        }

        // On every resume, posts to AgreementSdk's work handler. In landscape, a non-zero left or
        // right safe-area inset marks the screen as "normal". In portrait, the flag is always
        // false.
        mAndroidService.lifeCycle.onResume.subscribe {
            AgreementSdk.getInstance().workHandler.post(Runnable {
                val isNormalScreen =
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val safeRectArea = mDeviceService.safeRectArea
                        safeRectArea.left != 0 || safeRectArea.right != 0
                    } else {
                        false
                    }
                AgreementSdk.getInstance().setScreenAdapter(isNormalScreen)
            })
        }
    }


    /**
     * Convenience overload that uses the current activity and the translucent variant of each
     * viewer.
     */
    internal fun showProtocolToType(docType: String) {
        showProtocolToType(docType, WeakReference(mAndroidService.activity), true)
    }


    /**
     * Fetches the document, then reads the stored row for the bean's language on the main thread
     * and shows it. When the stored content is empty, it shows the bean's errorInfo in a toast
     * instead. The row is read by it.language, which can be the server's response language after
     * relabeling, so an English fallback is still found.
     */
    private fun showProtocolToType(
        docType: String,
        activityWrf: WeakReference<Activity>,
        isTranslucent: Boolean
    ) {
        AgreementSdk.getInstance().setLanguage(mPackageInnerService.engineLanguage)
        // The mapping runs on the main thread because it opens viewers and shows toasts. The whole
        // chain is awaited at the end of this method.
        requestProtocol(docType).runOnMainThread(UIHandler.main()).taskMap {
            val protocolNewBean =
                AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(it.language)
            if (protocolNewBean != null) {
                if (PRIVACY_POLICY == docType) {
                    privacyPolicyContent = protocolNewBean.private_content
                    if (!TextUtils.isEmpty(privacyPolicyContent)) {
                        if (isTranslucent) {
                            AgreementSdk.getInstance()
                                .showPrivacyPolicy(
                                    activityWrf,
                                    protocolNewBean.private_content
                                )
                        } else {
                            AgreementSdk.getInstance().showPrivacyPolicyNoTranslucent(
                                activityWrf,
                                protocolNewBean.private_content
                            )
                        }
                    } else {
                        Toast.makeText(mAndroidService.activity, it.errorInfo, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else if (USER_AGREEMENT == docType) {
                    userAgreementContent = protocolNewBean.user_content
                    if (!TextUtils.isEmpty(userAgreementContent)) {
                        if (isTranslucent) {
                            AgreementSdk.getInstance().showUserAgreement(
                                activityWrf,
                                protocolNewBean.user_content
                            )
                        } else {
                            AgreementSdk.getInstance().showUserAgreementNoTranslucent(
                                activityWrf,
                                protocolNewBean.user_content
                            )
                        }

                    } else {
                        Toast.makeText(mAndroidService.activity, it.errorInfo, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else if (THIRD_PARTY_LIST == docType) {
                    // The fetched list text is written back into config, so the home-page
                    // third-party callback later finds it non-empty and opens it as an out link
                    // instead of fetching again.
                    config?.thirdPartyList = protocolNewBean.third_content
                    if (!TextUtils.isEmpty(protocolNewBean.third_content)) {
                        if (isTranslucent) {
                            AgreementSdk.getInstance().showThirdPartyList(
                                activityWrf,
                                THIRD_PARTY_LIST,
                                protocolNewBean.third_content
                            )
                        } else {
                            AgreementSdk.getInstance().showThirdPartyListNoTranslucent(
                                activityWrf,
                                THIRD_PARTY_LIST,
                                protocolNewBean.third_content
                            )
                        }

                    } else {
                        Toast.makeText(mAndroidService.activity, it.errorInfo, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else if (PERSONAL_CHECKLIST == docType) {
                    // Same write-back for the personal checklist, which
                    // showPlayerPartyListFormActivity later passes to the out-link viewer.
                    config?.playerPartyList = protocolNewBean.personal_content
                    if (!TextUtils.isEmpty(protocolNewBean.personal_content)) {
                        if (isTranslucent) {
                            AgreementSdk.getInstance().showThirdPartyList(
                                activityWrf,
                                PERSONAL_CHECKLIST,
                                protocolNewBean.personal_content
                            )
                        } else {
                            AgreementSdk.getInstance().showThirdPartyListNoTranslucent(
                                activityWrf,
                                PERSONAL_CHECKLIST,
                                protocolNewBean.personal_content
                            )
                        }
                    } else {
                        Toast.makeText(mAndroidService.activity, it.errorInfo, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(mAndroidService.activity, it.errorInfo, Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(mAndroidService.activity, it.errorInfo, Toast.LENGTH_SHORT).show()
            }
            // Resolves with the stored row, which may be null when the toast branch ran.
            Tasker.success(protocolNewBean)
        }.await()
    }

    /**
     * versionFlag starts at 2 and becomes 1 only when the stored row has a pending update.
     * isAccept is true when the legacy flag is set, when the stored row is agreed without a
     * pending update, or after the user taps agree.
     */
    override fun showHomePage(): ITask<ProtocolShowResult> {
        val isAgree = PreferManager.get(IS_AGREE_TO_THE_AGREEMENT, false)
        AgreementSdk.getInstance().setLanguage(mPackageInnerService.engineLanguage)
        val language = this.language
        val result = ProtocolShowResult()
        var isCompare = false
        result.isAccept = false
        result.versionFlag = 2
        // Legacy consent path. Old rows are looked up by language plus docType, such as "zh-cn" +
        // "privacy_policy". A new row is built as agreed with no pending update, and the result
        // resolves accepted without any UI.
        if (isAgree) {
            PreferManager.set(IS_AGREE_TO_THE_AGREEMENT, false)
            PreferManager.set("is_agree_to_the_agreement_new", true)
            val privacyBean =
                AppDatabase.getInstance()!!.agreementDao
                    .getAgreementByLanguage(language + PRIVACY_POLICY)
            val userAgreementBean =
                AppDatabase.getInstance()!!.agreementDao.getAgreementByLanguage(
                    language + USER_AGREEMENT
                )
            val newBean = ProtocolNewBean()
            newBean.language = language
            newBean.setIs_agree(true)
            newBean.setIs_update(false)
            if (privacyBean != null) {
                newBean.setPrivate_content(privacyBean.content)
                newBean.setPrivate_version(privacyBean.version)
            }
            if (userAgreementBean != null) {
                newBean.setUser_content(userAgreementBean.content)
                newBean.setUser_version(userAgreementBean.version)
            }
            AppDatabase.getInstance()!!.agreementNewDao.insert(newBean)
            result.isAccept = true
            result.versionFlag = 2
            // Refreshes both documents in the background. The results only affect the stored
            // is_update flag seen on the next call.
            updateAgreementFlag()

            return Tasker.success(result)
        } else {
            var protocolNewBean =
                AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(language)
            if (protocolNewBean != null) {
                // A pending update shows the home page in compare mode, even if the user agreed
                // before.
                if (protocolNewBean.isIs_update) {
                    result.versionFlag = 1
                    isCompare = true
                } else {
                    if (protocolNewBean.isIs_agree) {
                        result.isAccept = true
                        result.versionFlag = 2
                    }
                }
                // Refreshes even when the dialog will be shown, so the version comparison is
                // current for the next launch.
                updateAgreementFlag()
            } else {
                // Mainland devices with no stored row go to the separate page whose document links
                // come from config URLs.
                if (mDeviceInnerService.isChineseMainland) {
                    return showMainLandProtocolPage()
                }
                // With no row there is no cached text, so clearing these makes the policy and
                // agreement callbacks fetch on demand.
                privacyPolicyContent = ""
                userAgreementContent = ""
            }

            val finalIsCompare = isCompare
            // hookMap keeps the task open until a callback calls await.onSuccess. Viewing
            // documents does not complete it; only agree or refuse does.
            return Tasker.just(result).hookMap { showResult, await ->
                if (!result.isAccept) {
                    val map = HashMap<String, String>()
                    AgreementSdk.getInstance().showHomePage(
                        WeakReference(mAndroidService.activity),
                        finalIsCompare,
                        object : IPrivacyListener {
                            override fun agree() {
                                Agl.i("Sensitive information ProtocolService showHomePage() click agree isAgree = true")
                                mDeviceInnerService.setAgreeProtocol(true)
                                PreferManager.set("is_agree_to_the_agreement_new", true)
                                // On the startup activity, the agree dispatch is deferred to the
                                // next onCreate. Otherwise it is dispatched immediately.
                                if (mAndroidService.activity != null && mAndroidService.activity.javaClass.simpleName == "StartupActivity") {
                                    mAndroidService.lifeCycle.onCreate.subscribe {
                                        DispatchHelp.singleDispatch(
                                            "onAgreeProtocol",
                                            mAndroidService.lifeCycleDispatcher.onAgreeProtocol,
                                            false
                                        )
                                    }
                                } else {
                                    DispatchHelp.singleDispatch(
                                        "onAgreeProtocol",
                                        mAndroidService.lifeCycleDispatcher.onAgreeProtocol,
                                        false
                                    )
                                }

                                // The language is resolved again at click time, not taken from the
                                // value computed when the page opened.
                                var privacyNewBean =
                                    AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(
                                        this@ProtocolService.language
                                    )
                                //如果不存在国家 则不继续 更新关联数据，通用性
                                if (privacyNewBean != null) {
                                    privacyNewBean.setIs_agree(true)
                                    privacyNewBean.setIs_update(false)
                                    //更新英文机型的下属国家
                                    if ("en" == privacyNewBean.private_response_language || "en" == privacyNewBean.user_response_language) {
                                        val updateList =
                                            AppDatabase.getInstance()!!.agreementNewDao!!.getUserAndPriResponseProtocolData(
                                                "en",
                                            )
                                        if (updateList != null && updateList.size > 0) {
                                            for (bean in updateList) {
                                                bean.setIs_update(false)
                                            }
                                            AppDatabase.getInstance()!!.agreementNewDao.updateProtocolData(
                                                updateList
                                            )
                                        }
                                    }
                                } else {
                                    // No row exists for this language yet, so an agreed row is
                                    // created to record the consent.
                                    privacyNewBean = ProtocolNewBean()
                                    privacyNewBean.setIs_agree(true)
                                    privacyNewBean.setIs_update(false)
                                    privacyNewBean.language = this@ProtocolService.language
                                }
                                AppDatabase.getInstance()!!.agreementNewDao.insert(privacyNewBean)
                                result.isAccept = true
                                map["event_name"] = "after_protocol"
                                val payload = JSONObject()
                                payload["uuid"] = DeviceUtil.getUUID()
                                payload["reason"] = "1"
                                // The payload reason is "1" for agree and "2" for refuse, matching
                                // the code passed to notifyListener.
                                map["event_payload"] = payload.toJSONString()
                                Agl.d("protocol client_sdk_event-after_protocol-reason=1")
                                mBigDataMonitorService.doMonitor("client_sdk_event", map)
                                notifyListener(1)
                                // Completion comes before the background refresh, so the caller
                                // gets the result without waiting on the network.
                                await.onSuccess(result)
                                updateAgreementFlag()
                            }

                            override fun refuse() {
                                Agl.i("Sensitive information ProtocolService showHomePage() click refuse isAgree = false")
                                result.isAccept = false
                                map["event_name"] = "after_protocol"
                                val payload = JSONObject()
                                payload["uuid"] = DeviceUtil.getUUID()
                                payload["reason"] = "2"
                                map["event_payload"] = payload.toJSONString()
                                Agl.d("protocol client_sdk_event-after_protocol-reason=2")
                                mBigDataMonitorService.doMonitor("client_sdk_event", map)
                                notifyListener(2)
                                // The result is delivered before the app exits.
                                await.onSuccess(result)
                                AppUtils.exitApp()
                            }

                            // Uses the cached text when present; otherwise it goes through the
                            // fetch-and-show path.
                            override fun showPrivacyPolicy() {
                                if (TextUtils.isEmpty(privacyPolicyContent)) {
                                    showProtocolToType(PRIVACY_POLICY)
                                } else {
                                    AgreementSdk.getInstance().showPrivacyPolicy(
                                        WeakReference(mAndroidService.activity),
                                        privacyPolicyContent
                                    )
                                }
                            }

                            override fun showUserAgreement() {
                                if (TextUtils.isEmpty(userAgreementContent)) {
                                    showProtocolToType(USER_AGREEMENT)
                                } else {
                                    AgreementSdk.getInstance().showUserAgreement(
                                        WeakReference(mAndroidService.activity),
                                        userAgreementContent
                                    )
                                }
                            }

                            // An empty list in config triggers a fetch, which also fills config
                            // through showProtocolToType. A non-empty value is opened as an out
                            // link.
                            override fun showThirdPartyList() {
                                if (TextUtils.isEmpty(config?.thirdPartyList)) {
                                    showProtocolToType(THIRD_PARTY_LIST)
                                } else {
                                    AgreementSdk.getInstance().showThirdPartyListForOutLink(
                                        mAndroidService.activity,
                                        config?.thirdPartyList
                                    )
                                }
                            }
                        }
                    )
                } else {
                    // Already accepted, so no UI is shown. Consent is reported to the device
                    // service and the task resolves at once.
                    mDeviceInnerService.setAgreeProtocol(true)
                    await.onSuccess(result)
                }
            }.toTask()
        }
    }

    /**
     * Starts two independent background refreshes whose results are discarded. Their database
     * writes are serialized by the synchronized addProtocolToDatabase.
     */
    private fun updateAgreementFlag() {
        UIHandler.runOnSubThread {
            requestProtocol(USER_AGREEMENT).await()
        }
        UIHandler.runOnSubThread {
            requestProtocol(PRIVACY_POLICY).await()
        }
    }


    override fun onServiceUnload() {
    }

    /**
     * Stores the config that publisher, the hide-reject flag, document URLs and the list
     * write-backs depend on.
     */
    override fun onServiceLoad(config: ProtocolConfig) {
        this.config = config
    }


    /**
     * isPlateCode returns false in this class, so guards like this one fall through to the viewer.
     */
    override fun showPrivacyPolicy() {

        if (isPlateCode){
            return
        }
        this.showPrivacyPolicyFormActivity(mAndroidService.activity)
    }

    override fun showPrivacyPolicyFormActivity(activity: Activity) {

        if (isPlateCode){
            return
        }
        showProtocolToType(PRIVACY_POLICY, WeakReference(activity), true)
    }

    override fun showUserAgreement() {
        if (isPlateCode){
            return
        }
        showUserAgreementFormActivity(mAndroidService.activity)
    }

    override fun showUserAgreementFormActivity(activity: Activity) {
        if (isPlateCode){
            return
        }
        showProtocolToType(USER_AGREEMENT, WeakReference(activity), true)
    }

    override fun showPrivacyPolicyNoTranslucent(activity: Activity) {
        if (isPlateCode){
            return
        }
        showProtocolToType(PRIVACY_POLICY, WeakReference(activity), false)
    }
    override fun showUserAgreementNoTranslucent(activity: Activity) {
        if (isPlateCode){
            return
        }
        showProtocolToType(USER_AGREEMENT, WeakReference(activity), false)
    }

    override fun showPersonalCheckList() {
        if (isPlateCode){
            return
        }
        showPlayerPartyListFormActivity(mAndroidService.activity)
    }

    /**
     * The personal checklist value in config is opened as a link. When it is empty, nothing is
     * shown and no fetch is attempted.
     */
    override fun showPlayerPartyListFormActivity(activity: Activity?) {
        if (isPlateCode){
            return
        }
        if (TextUtils.isEmpty(config?.playerPartyList)) {
            return
        }
        jumpToSystemBrowserApp(activity, config?.playerPartyList)
    }

    override fun showPlayerPartyListNoTranslucent(activity: Activity?) {

        if (isPlateCode){
            return
        }
        if (TextUtils.isEmpty(config?.playerPartyList)) {
            return
        }
        jumpToSystemBrowserApp(activity, config?.playerPartyList)
    }

    override fun showThirdPartyCheckList() {
        if (isPlateCode){
            return
        }
        showThirdPartyListFormActivity(mAndroidService.activity)
    }

    /**
     * Unlike the home-page callback, this method never fetches. An empty config value just
     * returns.
     */
    override fun showThirdPartyListFormActivity(activity: Activity) {
        if (isPlateCode){
            return
        }
        if (TextUtils.isEmpty(config?.thirdPartyList)) {
            return
        }
        jumpToSystemBrowserApp(activity, config?.thirdPartyList)
    }

    override fun showThirdPartyListNoTranslucent(activity: Activity) {
        if (isPlateCode){
            return
        }
        if (TextUtils.isEmpty(config?.thirdPartyList)) {
            return
        }
        jumpToSystemBrowserApp(activity, config?.thirdPartyList)
    }

    /**
     * A null action is ignored. Duplicates are allowed.
     */
    override fun registerProtocolListener(action1: Action1<Int>?) {
        action1?.let { actionList.add(action1) }
    }

    /**
     * ArrayList.remove drops only the first matching occurrence, so an action registered twice
     * must be removed twice.
     */
    override fun removeProtocolListener(action1: Action1<Int>?) {
        action1?.let { actionList.remove(action1) }
    }

    /**
     * When isPlateCode is true, it resolves accepted without UI. Otherwise only the agree callback
     * yields true. Opening any document counts as a decline and completes the task with false.
     */
    override fun showOpenBidding(): ITask<ProtocolShowResult> {
        if (isPlateCode){
            val result = ProtocolShowResult().apply {
                isAccept = true
                versionFlag = 2
            }
            return Tasker.success(result)
        }
        AgreementSdk.getInstance().setLanguage(mPackageInnerService.engineLanguage)
        return Tasker.just(ProtocolShowResult()).hookMap { result, await ->
            AgreementSdk.getInstance().showOpenBidding(
                WeakReference(mAndroidService.activity),
                object :IPrivacyListener{
                    override fun agree() {
                        result.isAccept =true
                        Agl.d("ProtocolService onOpenBiddingReject agree")
                        await.onSuccess(result)
                    }

                    override fun refuse() {
                        result.isAccept =false
                        Agl.d("ProtocolService onOpenBiddingReject refuse")
                        await.onSuccess(result)
                    }

                    override fun showPrivacyPolicy() {
                        result.isAccept =false
                        Agl.d("ProtocolService onOpenBiddingReject showPrivacyPolicy")
                        await.onSuccess(result)
                    }

                    override fun showUserAgreement() {
                        Agl.d("ProtocolService onOpenBiddingReject showUserAgreement")
                        result.isAccept =false
                        await.onSuccess(result)
                    }

                    override fun showThirdPartyList() {
                        result.isAccept =false
                        Agl.d("ProtocolService onOpenBiddingReject showThirdPartyList")
                        await.onSuccess(result)
                    }
                }
            )
        }.toTask()
    }

    /**
     * Wraps AgreementSdk's age dialog in a task. The dialog's success value becomes the task
     * result, and its failure callback becomes a task error.
     */
    override fun showAgeConfirm(age: Int): ITask<Boolean> {
        if (isPlateCode){
           return Tasker.success(true)
        }
        AgreementSdk.getInstance().setLanguage(mPackageInnerService.engineLanguage)
        return Tasker.empty<Unit>().hookMap { result, await ->
            AgreementSdk.getInstance().showAgeConfirm(
                    WeakReference(mAndroidService.activity),object : IShowListener {
                override fun onSuccess(isAccept: Boolean) {
                    await.onSuccess(isAccept)
                }

                override fun onFailure(code: Int, message: String?) {
                    // The failure code is forwarded as the error's plugin code, with an empty message.
                    await.onError(DcEx.DcCommonExFactory.COMMON_UNKNOWN.create(null, code, ""))
                }

            },age)
        }.toTask()
    }

    /**
     * Constant false here, so every isPlateCode guard in this class lets the call proceed.
     */
    override fun isPlateCode(): Boolean {
        return false
    }

    /**
     * Mainland home page used when no stored row exists. Unlike showHomePage, it passes the
     * activity directly, has no compare mode, and starts no background refresh. Refusing resolves
     * false without exiting the app. Document links open config URLs instead of fetched text.
     */
    private fun showMainLandProtocolPage(): ITask<ProtocolShowResult> {

        val result = ProtocolShowResult().apply {
            versionFlag = 2
        }
        val map = HashMap<String, String>()
        return Tasker.just(result).hookMap { result, await ->
            AgreementSdk.getInstance().showHomePage(
                mAndroidService.activity,
                object : IPrivacyListener {
                    override fun agree() {
                        Agl.i("Sensitive information ProtocolService showHomePage() click agree isAgree = true")
                        result.isAccept = true
                        PreferManager.set("is_agree_to_the_agreement_new", true)
                        mDeviceInnerService.setAgreeProtocol(true)
                        if (mAndroidService.activity !=null && mAndroidService.activity.javaClass.simpleName == "StartupActivity"){
                            mAndroidService.lifeCycle.onCreate.subscribe {
                                DispatchHelp.singleDispatch(
                                    "onAgreeProtocol",
                                    mAndroidService.lifeCycleDispatcher.onAgreeProtocol,
                                    false
                                )
                            }
                        }else{
                            DispatchHelp.singleDispatch(
                                "onAgreeProtocol",
                                mAndroidService.lifeCycleDispatcher.onAgreeProtocol,
                                false
                            )
                        }

                        // On mainland devices the language getter returns "zh-cn", so the consent
                        // row is stored under that key.
                        var privacyNewBean =
                            AppDatabase.getInstance()!!.agreementNewDao.getProtocolData(language)

                        if (privacyNewBean != null) {
                            privacyNewBean.setIs_agree(true)
                            privacyNewBean.setIs_update(false)
                        } else {
                            privacyNewBean = ProtocolNewBean()
                            privacyNewBean.setIs_agree(true)
                            privacyNewBean.setIs_update(false)
                            privacyNewBean.language = language
                        }
                        AppDatabase.getInstance()!!.agreementNewDao.insert(privacyNewBean)
                        map["event_name"] = "after_protocol"
                        val payload = JSONObject()
                        payload["uuid"] = DeviceUtil.getUUID()
                        payload["reason"] = "1"
                        map["event_payload"] = payload.toJSONString()
                        Agl.d("protocol client_sdk_event-after_protocol-reason=1")
                        mBigDataMonitorService.doMonitor("client_sdk_event", map)
                        notifyListener(1)
                        await.onSuccess(result)

                    }

                    override fun refuse() {
                        Agl.i("Sensitive information ProtocolService showHomePage() click refuse isAgree = false")
                        result.isAccept = false
                        map["event_name"] = "after_protocol"
                        val payload = JSONObject()
                        payload["uuid"] = DeviceUtil.getUUID()
                        payload["reason"] = "2"
                        map["event_payload"] = payload.toJSONString()
                        Agl.d("protocol client_sdk_event-after_protocol-reason=2")
                        mBigDataMonitorService.doMonitor("client_sdk_event", map)
                        notifyListener(2)
                        await.onSuccess(result)
                    }

                    override fun showPrivacyPolicy() {
                        // Document links are skipped silently when config or the matching URL is
                        // missing.
                        if (config == null) return
                        if (TextUtils.isEmpty(config!!.privateProtocolUrl)) return
                        jumpToSystemBrowserApp(mAndroidService.activity,config!!.privateProtocolUrl);
                    }

                    override fun showUserAgreement() {
                        if (config == null) return
                        if (TextUtils.isEmpty(config!!.userProtocolUrl)) return
                        jumpToSystemBrowserApp(mAndroidService.activity,config!!.userProtocolUrl);
                    }

                    override fun showThirdPartyList() {
                        if (config == null) return
                        if (TextUtils.isEmpty(config!!.thirdPartyList)) return
                        jumpToSystemBrowserApp(mAndroidService.activity,config!!.thirdPartyList);
                    }
                })
        }.toTask()
    }
}
