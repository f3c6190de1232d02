/*
 * The SDK's single instance. It keeps the host's application context and theme, the Flutter
 * engines with their channels and the login state, and carries out what the host app and the
 * Flutter plugin ask of the SDK.
 */
package ihre.apotheken.ia_lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.bridge.ActivityLauncher
import ihre.apotheken.ia_lib.activities.IaDashboardActivity
import ihre.apotheken.ia_lib.activities.IaOnboardingActivity
import ihre.apotheken.ia_lib.services.IaEncryptionService
import io.flutter.plugin.common.MethodChannel

object IaModule : IhreApothekenSdk {
    lateinit var appContext: Context
    var theme: Int = R.style.Theme_IaModule
    lateinit var mainEngineBindings: IaFlutterEngine
    var dashboardBindings: IaFlutterEngine? = null

    /** Every engine channel that notifyAll reaches. */
    val channels: MutableList<MethodChannel> = ArrayList()

    /** Written by IaFlutterEngine.setEngines with the login state. */
    val mutableOnboarded = MutableLiveData(false)

    fun init(accessKey: String, pharmacyId: String?, appContext: Context, theme: Int) {
        this.appContext = appContext.applicationContext
        this.theme = theme
        IaIsolateData.hostAppAccessKey = accessKey
        IaIsolateData.clientPharmacyId = pharmacyId
        IaEncryptionService.init()
        IaFlutterEngine.initEngineGroup()
    }

    fun notifyAll(method: String, value: Any?) {
        channels.forEach { it.invokeMethod(method, value) }
    }

    override fun isOnboarded(): LiveData<Boolean> = mutableOnboarded

    override fun startOnboardingActivity() = start(IaOnboardingActivity::class.java)

    override fun startDashboardActivity() = start(IaDashboardActivity::class.java)

    override fun clearCartData() = IaIsolateData.clearCart()

    /**
     * Clears the user, pharmacy and cart data, then drops the dashboard engine and tells the
     * observers that the user is logged out.
     */
    override fun logout() {
        IaIsolateData.clearValues()
        IaFlutterEngine.setEngines(false)
        IaIsolateData.loggedIn = false
    }

    override fun finishAllActivities() {
        IaIsolateData.observers.toList().forEach { it.onAuthStateChange(finishActivities = true) }
    }

    override fun provideHostAppPrescriptions(prescriptions: List<ByteArray>, code: String, supplementaryInfo: String?) {
        prescriptions.forEach { IaIsolateData.CartData.addHostAppPrescription(it) }
        IaIsolateData.CartData.hostAppPrescriptionsCode = code
        IaIsolateData.CartData.hostAppSupplementaryInfo = supplementaryInfo
    }

    @Suppress("UNCHECKED_CAST")
    override fun getOrderSignature(): LiveData<IhreApothekenSdk.SignatureCodes?> =
        OrderSignatureGetter() as LiveData<IhreApothekenSdk.SignatureCodes?>

    /** Opens an SDK screen from the application context. */
    fun start(activity: Class<out Activity>) {
        val intent = Intent(appContext, activity)
        ActivityLauncher.launch(intent, Intent.FLAG_ACTIVITY_NEW_TASK, this, intent)
    }

    enum class FlutterRoute { ONBOARDING, DASHBOARD }
}
