/*
 * Stand-in for the consent SDK: an accept-all / refuse-all notice whose stored choice the queries
 * answer from. AppConsentUIV3 hands itself, ready, to its callback on the main looper.
 */
package com.fenmelio.appconsentv3.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenmelio.appconsent.core.model.ConsentableType

open class AppConsentImpl(private val context: Context, appKey: String, private val forceApplyGDPR: Boolean) {
    private val prefs = context.getSharedPreferences("appconsent_$appKey", Context.MODE_PRIVATE)

    fun presentNotice(force: Boolean) {
        if (consentGiven() && !force) return
        AlertDialog.Builder(context)
            .setMessage("我们和合作伙伴会处理您的数据，用于个性化广告和内容。")
            .setPositiveButton("全部接受") { _, _ -> prefs.edit().putBoolean("accept_all", true).apply() }
            .setNegativeButton("全部拒绝") { _, _ -> prefs.edit().putBoolean("accept_all", false).apply() }
            .setCancelable(false)
            .show()
    }

    fun clearConsent() = prefs.edit().clear().apply()

    fun consentGiven() = prefs.contains("accept_all")

    fun isSubjectToGDPR() = forceApplyGDPR

    fun userAcceptAll() = prefs.getBoolean("accept_all", false)

    fun allConsentablesAllowed() = userAcceptAll()

    fun extraVendorAllowed(extraVendorId: String) = userAcceptAll()

    /**
     * Here iabId is ignored and one accept-all flag answers every consentable except UNKNOWN; the
     * consent SDK itself keeps a separate choice for each consentable.
     */
    fun consentableAllowed(iabId: Int, type: ConsentableType) = type != ConsentableType.UNKNOWN && userAcceptAll()
}

class AppConsentUIV3(context: Context, appKey: String, theme: AppConsentTheme, forceApplyGDPR: Boolean, onReady: (AppConsentImpl) -> Unit) :
    AppConsentImpl(context, appKey, forceApplyGDPR) {
    init {
        Handler(Looper.getMainLooper()).post { onReady(this) }
    }
}

class AppConsentTheme private constructor() {
    class Builder(context: Context) {
        fun build() = AppConsentTheme()
    }
}
