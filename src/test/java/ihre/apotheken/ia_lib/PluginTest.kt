/*
 * Drives IaLibPlugin the way a Flutter host app would. Each test builds a Robolectric activity and
 * a FlutterEngine, adds the plugin and attaches it to that activity. It then sends method calls
 * over the ia_mobile_lib channel as if from Dart and checks the reply and the state left in
 * IaIsolateData and IaModule. Calls the plugin forwards to the SDK's own engines are read back
 * with lastOn on mainDart or dashboardDart. JUnit runs the base class's blankState before
 * attachPlugin, so each test starts with no access key, no channel and no dashboard engine.
 */
package ihre.apotheken.ia_lib

import android.app.Activity
import android.view.View
import ihre.apotheken.ia_lib.activities.IaDashboardActivity
import ihre.apotheken.ia_lib.activities.IaOnboardingActivity
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.DartReply
import io.flutter.plugin.platform.PlatformViewFactory
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

/** A Flutter host app attaches the plugin and its Dart side calls `ia_mobile_lib`. */
class PluginTest : SdkTest() {
    /**
     * Set in attachPlugin before every test; only that activity is used as the plugin's host.
     */
    private lateinit var hostActivity: Activity
    private lateinit var hostEngine: FlutterEngine
    /**
     * A new plugin for every test, since JUnit creates a fresh instance of the class per test
     * method.
     */
    private val plugin = IaLibPlugin()

    @Before
    fun attachPlugin() {
        // setup() takes the activity through create, start and resume, so it is a live host when
        // the engine attaches to it.
        hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        hostEngine = FlutterEngine(hostActivity)
        hostEngine.plugins.add(plugin)
        // Attaching to the activity is what lets init work: the first test shows init storing
        // nothing once the plugin is detached from it.
        hostEngine.plugins.attachToActivity(hostActivity)
    }

    /**
     * Sends a call on the plugin's channel as Dart would and returns the DartReply, whose value,
     * errorCode or notImplemented flag the tests check.
     */
    private fun call(method: String, arguments: Any? = null): DartReply =
        hostEngine.dartExecutor.binaryMessenger.callFromDart("ia_mobile_lib", method, arguments)

    /**
     * The standard init call with both keys the plugin reads.
     */
    private fun init() = call("init", mapOf("accessKey" to "access-key", "pharmacyId" to "pharmacy-1"))

    /**
     * A FlutterView on a surface view, used as the parent view when the tests create platform
     * views.
     */
    private fun flutterView() = FlutterView(hostActivity, io.flutter.embedding.android.FlutterSurfaceView(hostActivity))

    @Test
    fun attachingRegistersTheChannelTheViewsAndTheActivity() {
        assertNotNull(IaLibPlugin.channel)
        val registry = hostEngine.platformViewRegistry
        // A factory that fails if ever used: registerViewFactory answers false when the view type
        // is already taken, so two false answers show the plugin registered both view types
        // itself.
        val factory = object : PlatformViewFactory(null) {
            override fun create(context: android.content.Context, viewId: Int, args: Any?) = throw AssertionError()
        }
        assertFalse(registry.registerViewFactory("iaOnboardingView", factory))
        assertFalse(registry.registerViewFactory("iaDashboardView", factory))

        // Without an activity, init answers false and keeps no access key; after attaching again
        // the same call stores it.
        hostEngine.plugins.detachFromActivity()
        assertEquals(false, init().value)
        assertNull(IaIsolateData.hostAppAccessKey)
        hostEngine.plugins.attachToActivity(hostActivity)
        init()
        assertEquals("access-key", IaIsolateData.hostAppAccessKey)
    }

    @Test
    fun initStartsTheSdkOnceAndNeedsTheAccessKey() {
        // A missing accessKey is answered with the error code "error" and leaves the key unset.
        assertEquals("error", call("init", mapOf("pharmacyId" to "pharmacy-1")).errorCode)
        assertNull(IaIsolateData.hostAppAccessKey)

        // The answer follows the engines' login state rather than success: false here while logged
        // out, yet the pharmacy id is stored.
        assertEquals(false, init().value)
        assertEquals("pharmacy-1", IaIsolateData.clientPharmacyId)
        // After setEngines(true) a second init with another key answers true but keeps the same
        // main bindings and the first key, so the SDK is started only once.
        val main = IaModule.mainEngineBindings
        IaFlutterEngine.setEngines(true)
        assertEquals(true, call("init", mapOf("accessKey" to "other-key")).value)
        assertSame(main, IaModule.mainEngineBindings)
        assertEquals("access-key", IaIsolateData.hostAppAccessKey)
    }

    @Test
    fun setPharmacyIdGoesToTheMainEngine() {
        init()
        // The id is passed on to the main engine unchanged, with the same method name.
        assertEquals(true, call("setPharmacyId", "pharmacy-2").value)
        val forwarded = lastOn(mainDart, "mainChannel")
        assertEquals("setPharmacyId" to "pharmacy-2", forwarded.method to forwarded.arguments)
    }

    @Test
    fun startActivitiesOpenTheOnboardingAndTheDashboard() {
        init()
        // Each start call answers true and the intent it started opens the matching screen class.
        assertEquals(true, call("startOnboardingActivity").value)
        assertTrue(openStarted<IaActivity>() is IaOnboardingActivity)
        assertEquals(true, call("startDashboardActivity").value)
        assertTrue(openStarted<IaActivity>() is IaDashboardActivity)
    }

    @Test
    fun loginGuestStoresTheGuestOnlyWithBothNames() {
        init()
        // With only a first name the call still answers true, but no guest is stored.
        assertEquals(true, call("loginGuest", mapOf("first_name" to "Erika")).value)
        assertNull(IaIsolateData.hostAppUserData)

        // The keys mix snake_case and zipCode exactly as the plugin reads them.
        call("loginGuest", mapOf(
            "first_name" to "Erika", "last_name" to "Muster", "email" to "e@example.org",
            "phone_prefix" to "+49", "phone_number" to "301234", "street_name" to "Hauptstr.",
            "street_number" to "5", "zipCode" to "10115", "city" to "Berlin"
        ))
        // The guest is stored as PersonalData JSON; the address is built as street number, street
        // name, zip code and city.
        val guest = Json.decodeFromString(IhreApothekenSdk.PersonalData.serializer(), IaIsolateData.hostAppUserData!!)
        assertEquals(listOf("Erika", "Muster", "e@example.org", "+49", "301234"),
            listOf(guest.firstName, guest.lastName, guest.email, guest.mobilePrefix, guest.phone))
        assertEquals(IhreApothekenSdk.Address("5", "Hauptstr.", "10115", "Berlin"), guest.address)
        // The main engine receives the very same JSON string.
        val notified = lastOn(mainDart, "mainChannel")
        assertEquals("hostAppUserDataProvided" to IaIsolateData.hostAppUserData, notified.method to notified.arguments)
    }

    @Test
    fun clearCartLogoutAndFinishAllActivities() {
        init()
        IaIsolateData.CartData.addProduct(mutableMapOf("pzn" to "111", "amount" to 1))
        assertEquals(true, call("clearCartData").value)
        assertTrue(IaIsolateData.CartData.products.isEmpty())

        // finishAllActivities marks the open onboarding screen as finishing.
        call("startOnboardingActivity")
        val screen = openStarted<IaActivity>()
        assertEquals(true, call("finishAllActivities").value)
        assertTrue(screen.isFinishing)

        // logIn goes through setLoggedIn on mainChannel; logout then clears loggedIn and drops the
        // dashboard bindings.
        logIn()
        assertEquals(true, call("logout").value)
        assertFalse(IaIsolateData.loggedIn)
        assertNull(IaModule.dashboardBindings)
    }

    @Test
    fun serverEnvAndThemeData() {
        init()
        assertEquals(true, call("setServerEnv", "staging").value)
        assertEquals("staging", IaIsolateData.serverEnv)

        // The theme string fills every group IaTheme decodes: button, checkbox, dropdown, input,
        // link, prescriptionTeaser, radioButton and uploadModule.
        val buttonStyle = """{"backgroundColor":"#fff","cornerRadius":4.0,"outlineColor":"#000","textColor":"#000","underline":false}"""
        val inputStyle = """{"backgroundColor":"#fff","iconColor":"#000","outlineColor":"#000","textColor":"#000","labelTextColor":null}"""
        val inputStyles = """{"active":$inputStyle,"primary":$inputStyle,"error":$inputStyle,"filled":$inputStyle}"""
        val link = """{"textColor":"#00f","underline":true}"""
        val theme = """{"button":{"primary":$buttonStyle,"secondary":$buttonStyle,"service":$buttonStyle},
            "checkbox":{"active":{"backgroundColor":"#fff","iconColor":"#000","outlineColor":"#000"},"inactive":{"backgroundColor":"#fff","iconColor":"#000","outlineColor":"#000"}},
            "dropdown":$inputStyles,"input":$inputStyles,"link":{"second":$link,"text":$link},
            "prescriptionTeaser":{"primary":{"backgroundColor":"#fff","cornerRadius":8.0,"textColor":"#000"}},
            "radioButton":{"active":{"outlineColor":"#000"},"inactive":{"outlineColor":"#888"}},
            "uploadModule":{"primary":{"backgroundColor":"#fff","cornerRadius":8.0,"outlineColor":"#000"}}}"""
        // setThemeData passes the raw string to the main engine as themeDataChanged and stores it;
        // the stored copy decodes with cornerRadius exactly 4.0.
        assertEquals(true, call("setThemeData", theme).value)
        val notified = lastOn(mainDart, "mainChannel")
        assertEquals("themeDataChanged" to theme, notified.method to notified.arguments)
        assertEquals(4.0, Json.decodeFromString(IaTheme.serializer(), IaIsolateData.themeData!!).button.primary.cornerRadius, 0.0)

        // Putting an unknown key in place of underline makes decoding throw, so the theme string
        // must keep to IaTheme's fields.
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString(IaTheme.serializer(), theme.replace(""""underline":false""", """"ignored":false"""))
        }
    }

    @Test
    fun platformViewsShowTheirEngines() {
        init()
        val registry = hostEngine.platformViewRegistry
        // Creates a platform view of the given type and reports which engine its FlutterView
        // shows.
        fun engineShownBy(viewType: String) =
            (registry.createView(viewType, hostActivity, 1, null, flutterView()).getView() as FlutterView).attachedFlutterEngine

        // Logged out, both view types show the main engine, which is then in the resumed lifecycle
        // state.
        assertSame(IaModule.mainEngineBindings.engine, engineShownBy("iaOnboardingView"))
        assertSame(IaModule.mainEngineBindings.engine, engineShownBy("iaDashboardView"))
        assertEquals("AppLifecycleState.resumed", IaModule.mainEngineBindings.engine.lifecycleChannel.lastState)

        // Logged in, the dashboard view shows the dashboard engine while onboarding stays on the
        // main engine; detaching the view also detaches its engine.
        IaFlutterEngine.setEngines(true)
        val dashboardView = registry.createView("iaDashboardView", hostActivity, 2, null, flutterView())
        assertSame(IaModule.dashboardBindings!!.engine, (dashboardView.getView() as FlutterView).attachedFlutterEngine)
        assertSame(IaModule.mainEngineBindings.engine, engineShownBy("iaOnboardingView"))
        dashboardView.onFlutterViewDetached()
        assertNull((dashboardView.getView() as FlutterView).attachedFlutterEngine)
    }

    @Test
    fun cartAmountReachesThePluginAndTheDashboard() {
        init()
        IaFlutterEngine.setEngines(true)
        // The cart amount counts product amounts plus prescriptions: 2 after the product, then 2 +
        // 1 = 3 after the prescription.
        dashboardDart.callFromDart("dashboardChannel", "addProduct", mapOf("pzn" to "111", "amount" to 2))
        dashboardDart.callFromDart("dashboardChannel", "addPrescription", mapOf("filename" to "a.jpg"))

        val plugin = hostEngine.dartExecutor.binaryMessenger.invokedOnDart("ia_mobile_lib").map { it.method to it.arguments }
        val dashboard = dashboardDart.invokedOnDart("dashboardChannel").map { it.method to it.arguments }
        assertEquals(listOf("updateCartAmount" to 2, "updateCartAmount" to 3), plugin)
        // The dashboard channel receives the same sequence as the plugin channel.
        assertEquals(plugin, dashboard)

        // Once the first engine is gone, the next one to attach the plugin gets the amounts.
        hostEngine.destroy()
        // This engine is never attached to an activity, yet its plugin gets the next amount:
        // removing product 111 leaves one prescription, so 1.
        val nextEngine = FlutterEngine(hostActivity).apply { plugins.add(IaLibPlugin()) }
        dashboardDart.callFromDart("dashboardChannel", "removeProduct", "111")
        assertEquals(listOf("updateCartAmount" to 1), nextEngine.dartExecutor.binaryMessenger.invokedOnDart("ia_mobile_lib").map { it.method to it.arguments })
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // The plugin channel has no handler for startCartActivity, so Dart gets notImplemented.
        assertTrue(call("startCartActivity").notImplemented)
    }
}
