/*
 * Wraps the User Messaging Platform consent information as a process-wide singleton.
 * requestConsent first refreshes the consent info and then calls loadAndShowConsentFormIfRequired.
 * It reports the outcome through the single onError callback of
 * OnConsentGatheringCompleteListener, which receives a FormError on failure and null when the form
 * flow ends without one. canRequestAds and isPrivacyOptionsRequired read the current state, so
 * they reflect the last completed update. showPrivacyOptions opens the privacy options form on
 * demand.
 */
package com.dc.angry.plugin_ad

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    companion object {
        // Volatile together with the second check inside synchronized keeps to one instance even
        // when threads race. The Context from the first call is the one used; later contexts are
        // ignored.
        @Volatile
        private var instance: ConsentManager? = null

        fun getInstance(context: Context): ConsentManager {
            return instance ?: synchronized(this) {
                instance ?: ConsentManager(context).also { instance = it }
            }
        }

        private fun loadConsentForm(
            activity: Activity,
            onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
        ) {
            // Shows the form only when the consent status calls for it. The callback runs when the
            // form is dismissed or not needed, with a null formError if nothing failed.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
            ) { formError ->
                notifyRequestError(onConsentGatheringCompleteListener, formError)
            }
        }

        private fun notifyRequestError(listener: OnConsentGatheringCompleteListener, error: FormError?) {
            listener.onError(error)
        }

        // Forwards to the same onError as notifyRequestError, so the listener cannot tell an
        // update failure from a form failure except by the FormError itself.
        private fun notifyListener(listener: OnConsentGatheringCompleteListener, error: FormError?) {
            listener.onError(error)
        }
    }

    // 检查是否可以展示广告: TRUE-获得同意，FALSE-未得到同意
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    // 是否需要向用户提供隐私选项入口
    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED


    fun requestConsent(activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener) {
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .addTestDeviceHashedId("TEST-DEVICE-HASHED-ID")
            .build()

        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build()

        // Form loading starts only after the update succeeds. A failed update skips the form and
        // passes its error to the listener.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                loadConsentForm(activity, onConsentGatheringCompleteListener) // 去加载同意表单
            },
            { formError ->
                notifyListener(onConsentGatheringCompleteListener, formError)
            },
        )
    }

    fun showPrivacyOptions(activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity,
            onConsentFormDismissedListener,
        )
    }

    /**
     * A fun interface, so callers can pass a lambda. Its one method receives null for a clean
     * finish as well as a FormError for failures.
     */
    fun interface OnConsentGatheringCompleteListener {
        fun onError(error: FormError?)
    }
}
