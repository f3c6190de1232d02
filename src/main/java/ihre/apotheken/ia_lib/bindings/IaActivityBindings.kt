/*
 * Turns a Dart method call into either an SDK screen start or an input-blocking notice.
 * callHandler looks up the call's method name in FlutterCall. An entry that carries an activity
 * class goes to IaModule.start, which opens that screen from the application context in a new
 * task. The one entry without a class forwards a Boolean to the registered observers. Either way
 * the Dart side is answered true as soon as the request has been handed on, before any screen has
 * opened.
 */
package ihre.apotheken.ia_lib.bindings

import android.app.Activity
import ihre.apotheken.ia_lib.IaBindings
import ihre.apotheken.ia_lib.IaIsolateData
import ihre.apotheken.ia_lib.IaModule
import ihre.apotheken.ia_lib.activities.IaApofinderAddressSearchActivity
import ihre.apotheken.ia_lib.activities.IaApofinderMapActivity
import ihre.apotheken.ia_lib.activities.IaApofinderSelectionActivity
import ihre.apotheken.ia_lib.activities.IaCartActivity
import ihre.apotheken.ia_lib.activities.IaCheckoutActivity
import ihre.apotheken.ia_lib.activities.IaCompanyInfoActivity
import ihre.apotheken.ia_lib.activities.IaDashboardActivity
import ihre.apotheken.ia_lib.activities.IaGuestInfoEntryActivity
import ihre.apotheken.ia_lib.activities.IaNetworkLogsActivity
import ihre.apotheken.ia_lib.activities.IaOnboardingActivity
import ihre.apotheken.ia_lib.activities.IaPaymentSuccessActivity
import ihre.apotheken.ia_lib.activities.IaPharmacyContactActivity
import ihre.apotheken.ia_lib.activities.IaPharmacyDetailsActivity
import ihre.apotheken.ia_lib.activities.IaPrescriptionsServiceActivity
import ihre.apotheken.ia_lib.activities.IaPrivacyPolicyActivity
import ihre.apotheken.ia_lib.activities.IaProductDetailsActivity
import ihre.apotheken.ia_lib.activities.IaProductSearchActivity
import ihre.apotheken.ia_lib.activities.IaProductsLegalDisclaimerActivity
import ihre.apotheken.ia_lib.activities.IaShopPageActivity
import ihre.apotheken.ia_lib.activities.IaTermsOfUseActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Opens the SDK screens from the Dart side, and blocks or frees the screens' input.
 */
object IaActivityBindings : IaBindings {
    /**
     * The entry names are the Dart method names, spelled exactly as the Dart side sends them, so
     * renaming an entry changes the channel's API; the lint is silenced because they are
     * lowerCamelCase.
     */
    @Suppress("EnumEntryName")
    enum class FlutterCall(val activity: Class<out Activity>? = null) {
        startApofinderAddressSearchActivity(IaApofinderAddressSearchActivity::class.java),
        startApofinderMapActivity(IaApofinderMapActivity::class.java),
        startApofinderSelectionActivity(IaApofinderSelectionActivity::class.java),
        startCartActivity(IaCartActivity::class.java),
        startCheckoutActivity(IaCheckoutActivity::class.java),
        startCompanyInfoActivity(IaCompanyInfoActivity::class.java),
        startDashboardActivity(IaDashboardActivity::class.java),
        startGuestInfoEntryActivity(IaGuestInfoEntryActivity::class.java),
        startNetworkLogsActivity(IaNetworkLogsActivity::class.java),
        startOnboardingActivity(IaOnboardingActivity::class.java),
        startPaymentSuccessActivity(IaPaymentSuccessActivity::class.java),
        startPharmacyContactActivity(IaPharmacyContactActivity::class.java),
        startPharmacyDetailsActivity(IaPharmacyDetailsActivity::class.java),
        startPrescriptionsServiceActivity(IaPrescriptionsServiceActivity::class.java),
        startPrivacyPolicyActivity(IaPrivacyPolicyActivity::class.java),
        startProductDetailsActivity(IaProductDetailsActivity::class.java),
        startProductSearchActivity(IaProductSearchActivity::class.java),
        startProductsLegalDisclaimerActivity(IaProductsLegalDisclaimerActivity::class.java),
        startShopPageActivity(IaShopPageActivity::class.java),
        startTermsOfUseActivity(IaTermsOfUseActivity::class.java),
        /**
         * This is the only entry left at the default null activity, so callHandler must branch on
         * it before anything reads activity.
         */
        onInputBlocked
    }

    override fun callHandler(call: MethodCall, result: MethodChannel.Result) {
        // valueOf throws IllegalArgumentException for a name that matches no entry, so an unknown
        // method reaches neither branch and gets no success answer here.
        val flutterCall = FlutterCall.valueOf(call.method)
        if (flutterCall == FlutterCall.onInputBlocked) {
            // The argument must be a Boolean; null or any other type makes this cast throw.
            val blocked = call.arguments as Boolean
            // A copy of the observer list is walked, so an observer that registers or unregisters
            // inside onInputBlocked does not disturb the loop.
            IaIsolateData.observers.toList().forEach { it.onInputBlocked(blocked) }
        } else {
            // Every entry other than onInputBlocked passes a class, so the !! holds on this
            // branch.
            IaModule.start(flutterCall.activity!!)
        }
        result.success(true)
    }
}
