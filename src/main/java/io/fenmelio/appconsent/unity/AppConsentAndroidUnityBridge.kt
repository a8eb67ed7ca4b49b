/*
 * Forwards Unity calls to the AppConsent Android SDK. setup must run first: it builds a default
 * theme and an AppConsentUIV3, and gives that object a callback that stores the AppConsentImpl it
 * later hands back. Every other method uses the stored AppConsentImpl when present, otherwise the
 * AppConsentUIV3 from setup, and throws a RuntimeException when setup has never run.
 */
package io.fenmelio.appconsent.unity

import android.content.Context
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsentv3.ui.AppConsentImpl
import com.fenmelio.appconsentv3.ui.AppConsentTheme
import com.fenmelio.appconsentv3.ui.AppConsentUIV3

class AppConsentAndroidUnityBridge {
    companion object {
        /**
         * Message of the RuntimeException every method throws when neither instance exists, which
         * means setup was not called.
         */
        private const val sfbxException = "The ACNotice native bridge is not yet initialized or a problem has occurred. Please read the stacktrace and if necessary notify support"
    }

    // Set once the SDK reports it is ready; until then calls go through appConsentClear.
    private var appConsent: AppConsentImpl? = null
    private var appConsentClear: AppConsentUIV3? = null

    /**
     * Called only by the callback given in setup; once it runs, every method skips
     * appConsentClear.
     */
    internal fun appConsentReady(appConsent: AppConsentImpl) {
        this.appConsent = appConsent
    }

    fun setup(context: Context, appKey: String, forceApplyGDPR: Boolean) {
        val theme = AppConsentTheme.Builder(context).build()
        // Calling setup again replaces appConsentClear and registers a new ready callback, but any
        // AppConsentImpl already stored stays in use.
        appConsentClear = AppConsentUIV3(context.applicationContext, appKey, theme, forceApplyGDPR) { appConsentReady(it) }
    }

    fun presentNotice() {
        // presentSettings makes the same call with true instead of false.
        appConsent?.presentNotice(false)
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .presentNotice(false)
    }

    fun presentSettings() {
        appConsent?.presentNotice(true)
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .presentNotice(true)
    }

    fun clearConsents() {
        appConsent?.clearConsent()
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .clearConsent()
    }

    fun consentGiven(): Boolean =
        appConsent?.consentGiven()
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .consentGiven()

    fun isSubjectToGDPR(): Boolean =
        appConsent?.isSubjectToGDPR()
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .isSubjectToGDPR()

    fun userAcceptAll(): Boolean =
        appConsent?.userAcceptAll()
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .userAcceptAll()

    fun allConsentablesAllowed(): Boolean =
        appConsent?.allConsentablesAllowed()
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .allConsentablesAllowed()

    fun extraVendorAllowed(extraVendorId: String): Boolean =
        appConsent?.extraVendorAllowed(extraVendorId)
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .extraVendorAllowed(extraVendorId)

    /**
     * The codes 0 to 8 must stay in step with the Unity side; for example consentableAllowed(7, 3)
     * asks about SPECIAL_PURPOSE 7, while -1 or 9 yield UNKNOWN.
     */
    fun consentableAllowed(iabId: Int, consentableType: Int): Boolean {
        // Maps the integer type code passed from Unity to a ConsentableType.
        val type = when (consentableType) {
            0 -> ConsentableType.PURPOSE
            1 -> ConsentableType.FEATURE
            2 -> ConsentableType.SPECIAL_FEATURE
            3 -> ConsentableType.SPECIAL_PURPOSE
            4 -> ConsentableType.STACK
            5 -> ConsentableType.EXTRA_PURPOSE
            6 -> ConsentableType.EXTRA_FEATURE
            7 -> ConsentableType.EXTRA_SPECIAL_PURPOSE
            8 -> ConsentableType.EXTRA_SPECIAL_FEATURE
            else -> ConsentableType.UNKNOWN
        }
        // The converted type goes through the same fallback as the other methods: the ready
        // instance first, then appConsentClear, else the exception.
        return appConsent?.consentableAllowed(iabId, type)
            ?: (appConsentClear ?: throw RuntimeException(sfbxException))
                .consentableAllowed(iabId, type)
    }
}
