/*
 * Uses the SDK through initIhreApothekenSdk and the IhreApothekenSdk it returns, as a host Android
 * app would. The tests check the host values it keeps, the cached main engine, the screens it
 * starts, and how login and logout switch between the main and dashboard engines. Screens are
 * opened from the intents the SDK starts, and engine checks read the FlutterFragment a screen puts
 * in R.id.content_frame. Login comes from the Dart side, through logIn or
 * IaFlutterEngine.setEngines, so the host-facing calls are checked against state the engines
 * changed.
 */
package ihre.apotheken.ia_lib

import android.content.Intent
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import ihre.apotheken.ia_lib.activities.IaDashboardActivity
import ihre.apotheken.ia_lib.activities.IaOnboardingActivity
import ihre.apotheken.ia_lib.activities.IaPaymentSuccessActivity
import ihre.apotheken.ia_lib.activities.IaPharmacyDetailsActivity
import ihre.apotheken.ia_lib.services.IaEncryptionService
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** A host Android app using the SDK. */
class SdkHostTest : SdkTest() {

    /**
     * Reads which engine a screen shows through the FlutterFragment in its content frame.
     */
    private fun engineOf(screen: IaActivity) =
        (screen.supportFragmentManager.findFragmentById(R.id.content_frame) as FlutterFragment).flutterEngine

    @Test
    fun initialiseKeepsTheHostsValuesAndStartsTheMainEngine() {
        // The last argument is the host's theme, a NoActionBar AppCompat theme, checked on a
        // started screen below.
        val sdk = initIhreApothekenSdk("access-key", app, "pharmacy-1", androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)

        // The SDK handed back is IaModule itself.
        assertSame(IaModule, sdk)
        assertSame(app, IaModule.appContext)
        assertEquals("access-key", IaIsolateData.hostAppAccessKey)
        assertEquals("pharmacy-1", IaIsolateData.clientPharmacyId)
        val main = IaModule.mainEngineBindings
        // "mainRoute" serves as engine id, Dart entrypoint name and FlutterEngineCache key; the
        // channel is "mainChannel" and is listed in IaModule.channels.
        assertEquals("mainRoute" to "mainChannel", main.engineId to main.channelId)
        assertEquals("mainRoute", main.engine.dartExecutor.entrypoint!!.dartEntrypointFunctionName)
        assertSame(main.engine, FlutterEngineCache.getInstance().get("mainRoute"))
        assertTrue(main.channel in IaModule.channels)
        // The encryption round trip relies on the keystore provider the base class installs.
        assertEquals("secret", IaEncryptionService.decryptString(IaEncryptionService.encryptString("secret")))

        // The screens wear the host's theme: here a dark one.
        sdk.startOnboardingActivity()
        val screen = openStarted<IaOnboardingActivity>()
        // isLightTheme falls back to true, so false shows the screen took the host's dark theme;
        // the TypedArray is recycled after use.
        val attributes = screen.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.isLightTheme))
        assertFalse(attributes.getBoolean(0, true))
        attributes.recycle()
    }

    @Test
    fun onboardingShowsToolbarAndFlutterFragmentOnTheMainEngine() {
        startSdk().startOnboardingActivity()
        val intent = nextStarted()
        // The SDK starts screens from the application context it keeps, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val screen = Robolectric.buildActivity(IaOnboardingActivity::class.java, intent).setup().get()

        // The toolbar comes first in the layout and is the shown action bar; the fragment and its
        // FlutterView both use the main engine.
        val layout = screen.findViewById<LinearLayout>(R.id.ia_linear_layout)!!
        assertTrue(layout.getChildAt(0) is Toolbar)
        assertTrue(screen.supportActionBar!!.isShowing)
        assertSame(IaModule.mainEngineBindings.engine, engineOf(screen))
        val flutterView = screen.findViewById<android.view.ViewGroup>(R.id.content_frame)!!.getChildAt(0) as FlutterView
        assertSame(IaModule.mainEngineBindings.engine, flutterView.attachedFlutterEngine)
    }

    @Test
    fun dashboardUsesTheDashboardEngineOnlyWhenLoggedIn() {
        val sdk = startSdk()
        // Logged out, the dashboard screen falls back to the main engine; after logIn it gets the
        // dashboard bindings and their engine.
        sdk.startDashboardActivity()
        assertSame(IaModule.mainEngineBindings.engine, engineOf(openStarted<IaDashboardActivity>()))

        logIn()
        sdk.startDashboardActivity()
        val screen = openStarted<IaDashboardActivity>()
        assertSame(IaModule.dashboardBindings, screen.bindings)
        assertSame(IaModule.dashboardBindings!!.engine, engineOf(screen))
    }

    @Test
    fun onboardedFollowsTheLoginStateOfTheEngines() {
        val sdk = startSdk()
        // isOnboarded is a live value that follows each setEngines call.
        assertFalse(sdk.isOnboarded().value!!)
        IaFlutterEngine.setEngines(true)
        assertTrue(sdk.isOnboarded().value!!)
        IaFlutterEngine.setEngines(false)
        assertFalse(sdk.isOnboarded().value!!)
    }

    @Test
    fun logoutClearsTheUserAndDropsTheDashboardEngine() {
        val sdk = startSdk()
        logIn()
        IaIsolateData.hostAppUserData = "{}"
        // Kept before logout, because dashboardDart throws once the dashboard bindings are gone.
        val dashboard = dashboardDart

        sdk.logout()

        assertFalse(sdk.isOnboarded().value!!)
        assertFalse(IaIsolateData.loggedIn)
        assertNull(IaModule.dashboardBindings)
        assertNull(IaIsolateData.hostAppUserData)
        // The last hostApp message the dashboard got is hostAppUserDataRemoved, and the dropped
        // engine no longer answers getLoggedIn.
        assertEquals("hostAppUserDataRemoved", dashboard.invokedOnDart("dashboardChannel").map { it.method }.last { it.startsWith("hostApp") })
        assertTrue(dashboard.callFromDart("dashboardChannel", "getLoggedIn").notImplemented)
    }

    @Test
    fun clearCartEmptiesTheCartAndPushesZero() {
        val sdk = startSdk()
        IaFlutterEngine.setEngines(true)
        IaIsolateData.CartData.addProduct(mutableMapOf("pzn" to "111", "amount" to 2))
        IaIsolateData.CartData.addPrescription(mutableMapOf("filename" to "a.jpg"))

        // Clearing drops products and prescriptions and pushes an amount of 0 to the dashboard.
        sdk.clearCartData()

        assertTrue(IaIsolateData.CartData.products.isEmpty() && IaIsolateData.CartData.prescriptions.isEmpty())
        val pushed = lastOn(dashboardDart, "dashboardChannel")
        assertEquals("updateCartAmount" to 0, pushed.method to pushed.arguments)
    }

    @Test
    fun finishAllActivitiesClosesEverySdkScreen() {
        val sdk = startSdk()
        sdk.startOnboardingActivity()
        val onboarding = openStarted<IaOnboardingActivity>()
        // IaModule.start opens any SDK screen; finishAllActivities then closes it along with
        // onboarding.
        IaModule.start(IaPharmacyDetailsActivity::class.java)
        val details = openStarted<IaPharmacyDetailsActivity>()

        sdk.finishAllActivities()

        assertTrue(onboarding.isFinishing && details.isFinishing)
    }

    @Test
    fun hostPrescriptionsComeBackAsTheOrderSignature() {
        val sdk = startSdk()
        val prescription = byteArrayOf(1, 2, 3)
        // The prescriptions and info are stored as given; the code "code-7" is kept for the order
        // signature.
        sdk.provideHostAppPrescriptions(listOf(prescription), "code-7", "info")
        assertEquals(listOf(prescription), IaIsolateData.CartData.hostAppPrescriptions)
        assertEquals("info", IaIsolateData.CartData.hostAppSupplementaryInfo)

        IaModule.start(IaPaymentSuccessActivity::class.java)
        val screen = openStarted<IaPaymentSuccessActivity>()
        val dart = screen.bindings.engine.dartExecutor.binaryMessenger
        val channel = screen.bindings.channelId!!
        // The order ids from the payment screen and the stored code make up the signature:
        // ("order-1", "code-7").
        assertEquals(true, dart.callFromDart(channel, "provideDermanosticsOrderIds", "order-1").value)
        assertEquals(IhreApothekenSdk.SignatureCodes("order-1", "code-7"), sdk.getOrderSignature().value)

        // The code is used once: a second call leaves the signature as it is.
        dart.callFromDart(channel, "provideDermanosticsOrderIds", "order-2")
        assertEquals("order-1", sdk.getOrderSignature().value!!.orderIds)
    }

    @Test
    fun embeddedFragmentSwapsToTheDashboardEngineOnLogin() {
        startSdk()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // An IaFragment for the dashboard route, embedded in a plain FragmentActivity; idle() lets
        // its child fragment transaction run before the engine is read.
        val fragment = IaFragment.create(IaModule.FlutterRoute.DASHBOARD)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fun shownEngine() = (fragment.childFragmentManager.findFragmentById(R.id.flutter_fragment) as FlutterFragment).flutterEngine
        idle()
        assertSame(IaModule.mainEngineBindings.engine, shownEngine())

        // setLoggedIn on mainChannel makes the same fragment switch to the dashboard engine once
        // the looper has run.
        assertEquals(true, mainDart.callFromDart("mainChannel", "setLoggedIn", true).value)
        idle()
        assertSame(IaModule.dashboardBindings!!.engine, shownEngine())
    }
}
